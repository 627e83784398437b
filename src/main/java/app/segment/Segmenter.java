/*
 * select finds the run under x on row y, takes its block, and unions the rectangles of all that
 * block's runs into bounds. When no run covers x, block stays -1 and bounds stays empty. resetMask
 * clears the given rectangle of a bitmap to transparent.
 */
package app.segment;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;

/**
 * Finds the region (block) under a point of the page. bounds is that block's extent, empty when the
 * point is on the outline or off the page.
 */
public final class Segmenter {
	public SegmentTable table = new SegmentTable();
	public int width;
	public int height;
	public int block = -1;
	public final Rect bounds = new Rect();

	public final void select(int x, int y) {
		block = -1;
		bounds.setEmpty();
		// Only y is range-checked; an x outside the row simply matches no run.
		if (y < 0 || y >= table.height) {
			return;
		}
		for (Segment s : table.rows[y]) {
			if (x >= s.start && x < s.end) {
				block = s.block;
				break;
			}
		}
		if (block < 0) {
			return;
		}
		for (Segment s : table.blocks[block]) {
			// Row y spans y to y + 1, so the bottom of bounds is one past the last row.
			bounds.union(s.start, s.y, s.end, s.y + 1);
		}
	}

	public final int getBlock() {
		return block;
	}

	public static void resetMask(Bitmap mask, Rect rect) {
		Canvas canvas = new Canvas(mask);
		canvas.clipRect(rect);
		canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
	}
}
