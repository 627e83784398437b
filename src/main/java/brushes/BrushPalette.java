/*
 * Keeps a single static counter shared by every caller in the process.
 */
package brushes;

/**
 * Counts the new canvases made in this run (every tenth one starts white).
 */
public final class BrushPalette {
	public static int canvasCount;
}
