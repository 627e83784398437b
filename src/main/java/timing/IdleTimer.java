/*
 * Holds a start time, taken when the class is first loaded, and a length of 60000 ms.
 */
package timing;

/**
 * The window after start-up during which the painter shows no advertisement.
 */
public final class IdleTimer {
	public static long startTime = System.currentTimeMillis();
	public static long duration = 60000L;
}
