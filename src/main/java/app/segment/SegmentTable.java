/*
 * Stores runs both by row and by region. addSegment fills rows, mergeBlocks moves one region's
 * runs into another and relabels them, addNeighbour records adjacency once, and fillBlock paints a
 * region run by run. The arrays and their lists are not created here, so they must exist before
 * any call.
 */
package app.segment;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.Random;

/**
 * The page split into segments: rows[y] holds the runs of row y left to right, blocks[b] the runs of
 * region b, neighbours[b] the regions that touch b on some row. PaintView2 fills it.
 */
public final class SegmentTable {
	public ArrayList<Segment>[] rows;
	public ArrayList<Segment>[] blocks;
	public ArrayList<Integer>[] neighbours;
	public int blockCount;
	public int nextBlock;
	public int width;
	public int height;
	public Random random;
	public final Paint fillPaint = new Paint();

	/**
	 * Empty runs (two boundary pixels side by side) are not kept.
	 */
	public final void addSegment(int y, int start, int end) {
		if (end > start) {
			rows[y].add(new Segment(y, start, end));
		}
	}

	public final void mergeBlocks(int into, int from) {
		// Merging a region into itself would empty it, and a negative target is unnumbered, so
		// both are ignored.
		if (into == from || into < 0) {
			return;
		}
		// Runs are relabelled before they move, so lookups through rows find the new block.
		for (Segment s : blocks[from]) {
			s.block = into;
		}
		blocks[into].addAll(blocks[from]);
		// The source keeps an empty list, so its index stays valid but fills nothing.
		blocks[from].clear();
	}

	public final void addNeighbour(int block, int other) {
		// contains is a linear scan, so each add costs the current neighbour count.
		if (block >= 0 && other >= 0 && !neighbours[block].contains(other)) {
			neighbours[block].add(other);
		}
	}

	public final void fillBlock(Canvas canvas, int block, int color) {
		if (block < 0) {
			return;
		}
		fillPaint.setColor(color);
		for (Segment s : blocks[block]) {
			// Each run becomes a rectangle one pixel high, with end exclusive as in Segment.
			canvas.drawRect(s.start, s.y, s.end, s.y + 1, fillPaint);
		}
	}
}
