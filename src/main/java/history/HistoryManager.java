/*
 * A static table of fifteen style ids shared by all instances, plus each instance's scale,
 * position and random source.
 */
package history;

import java.util.Random;

/**
 * The painter's brush history: the brush button cycles brushIndex through brushStyles.
 */
public final class HistoryManager {
	public static final int[] brushStyles = { 53, 55, 80, 81, 40, 50, 0x105, 0x109, 642, 640, 784, 608, 624, 656, 768 };

	public float scale = 1;
	public int brushIndex;
	public final Random random = new Random();
}
