/*
 * A static array of hue angles in degrees, shared by the whole process.
 */
package colortable;

/**
 * The hues of the colour bar; count says how many of them are shown.
 */
public final class HueTable {
	public static int count = 7;
	public static float[] hues = { 0, 30, 60, 120, 180, 240, 300 };
}
