/*
 * Holds one horizontal run with a fixed row and extent; only block changes, when regions are
 * numbered or merged.
 */
package app.segment;

/**
 * A run of page pixels on row y, from start (inclusive) to end (exclusive), and the block (region)
 * it belongs to; -1 until numbered.
 */
public final class Segment {
	public final int y;
	public final int start;
	public final int end;
	public int block = -1;

	public Segment(int y, int start, int end) {
		this.y = y;
		this.start = start;
		this.end = end;
	}
}
