/*
 * Checks PaintView2's region rules directly on a small drawn page: how the outline splits it into
 * regions, that a stroke keeps to the region it starts in, the order of undo and redo, and the cap
 * on region numbers. Touches go to touchAt, touchMove and touchUp in painting pixels.
 */
package app.painting;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.segment.Segmenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The rules under the colouring jobs, on a 120x80 page: a box split by a line into a left
 * (21..59, 11..68) and a right (61..98) region, and a tiny 2x2 box at (5, 5).
 */
@RunWith(RobolectricTestRunner.class)
public class PaintView2RulesTest {
	PaintView2 v;

	@Before
	public void page() {
		Bitmap page = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(page);
		c.drawColor(Color.WHITE);
		Paint black = new Paint();
		// Each entry is the left, top, right and bottom of a black rectangle 1 pixel thick, black
		// because a new Paint draws in black: the box frame, the divider at x 60 and the four
		// sides of the tiny box.
		int[][] lines = { { 20, 10, 100, 11 }, { 20, 69, 100, 70 }, { 20, 10, 21, 70 }, { 99, 10, 100, 70 },
				{ 60, 10, 61, 70 }, { 4, 4, 8, 5 }, { 4, 7, 8, 8 }, { 4, 4, 5, 8 }, { 7, 4, 8, 8 } };
		for (int[] l : lines) {
			c.drawRect(l[0], l[1], l[2], l[3], black);
		}
		v = new PaintView2(RuntimeEnvironment.getApplication());
		v.setBackgroundImage(page);
		v.resize(120, 80);
		v.clear();
		v.brushSize = 10;
	}

	void fill(int x, int y, int color) {
		v.brushStyle = 144;
		v.brushColor = color;
		// A down and an up at the same point make a tap with fill style 144.
		v.touchAt(x, y);
		v.touchUp(x, y);
	}

	int at(int x, int y) {
		return v.onscreenBitmap.getPixel(x, y);
	}

	@Test
	public void outlineSplitsPageIntoRegions() {
		Segmenter s = v.segmenter;
		// Three regions: left, right and the outside, which takes in the tiny box's 2x2 inside.
		assertEquals(3, s.table.blockCount);
		s.select(40, 40);
		int left = s.getBlock();
		// Bounds exclude their right and bottom edges, so pixels 21..59 by 11..68 give Rect(21,
		// 11, 60, 69).
		assertEquals(new Rect(21, 11, 60, 69), s.bounds);
		s.select(80, 40);
		int right = s.getBlock();
		s.select(0, 0);
		int outside = s.getBlock();
		assertNotEquals(left, right);
		assertNotEquals(left, outside);
		assertTrue(s.table.neighbours[left].contains(right));
		// a region under 10 pixels joins its neighbour
		s.select(5, 5);
		assertEquals(outside, s.getBlock());
		s.select(20, 40);
		// A point on the outline selects no region, -1, and leaves the bounds empty.
		assertEquals(-1, s.getBlock());
		assertTrue(s.bounds.isEmpty());
	}

	@Test
	public void strokeStaysInRegionWhereItBegan() {
		v.brushStyle = 642;
		v.touchAt(30, 40);
		v.touchMove(50, 40);
		v.touchMove(80, 40);
		v.touchUp(90, 40);
		// The stroke starts at x 30 in the left region, so it paints red there but not where it
		// crosses into the right region or anywhere outside the box, and the divider stays black
		// in the painting bitmap.
		assertEquals(Color.RED, at(40, 40));
		assertEquals(Color.WHITE, at(80, 40));
		assertEquals(Color.WHITE, at(10, 40));
		assertEquals(Color.BLACK, v.getPaintingBitmap().getPixel(60, 40));
		// a stroke that begins on the outline paints nowhere
		v.brushColor = Color.BLUE;
		v.touchAt(60, 30);
		v.touchMove(40, 30);
		v.touchUp(30, 30);
		assertEquals(Color.WHITE, at(40, 28));
	}

	@Test
	public void undoAndRedoGoBackAndForthInOrder() {
		fill(40, 40, Color.RED);
		fill(80, 40, Color.BLUE);
		fill(0, 0, Color.GREEN);
		// Undo returns non-null while there is something to undo, and redo returns null once
		// nothing is left to redo.
		assertNotNull(v.undo());
		assertEquals(Color.WHITE, at(0, 0));
		assertEquals(Color.BLUE, at(80, 40));
		v.undo();
		assertEquals(Color.WHITE, at(80, 40));
		assertEquals(Color.RED, at(40, 40));
		assertNotNull(v.redo());
		assertEquals(Color.BLUE, at(80, 40));
		assertEquals(Color.WHITE, at(0, 0));
		v.redo();
		assertEquals(Color.GREEN, at(0, 0));
		assertNull(v.redo());

		// a new stroke drops what was undone
		v.undo();
		fill(0, 0, Color.BLUE);
		assertNull(v.redo());
		// After one undo, a new fill takes the undone one's place, so there are still three
		// strokes and nothing to redo.
		assertEquals(3, v.strokes.size());
		v.undo();
		v.undo();
		v.undo();
		assertNull(v.undo());
		assertEquals(Color.WHITE, at(40, 40));

		// with the null brush chosen, an undo still redraws the earlier brush stroke
		v.brushStyle = 642;
		v.brushColor = Color.RED;
		v.touchAt(30, 40);
		v.touchMove(40, 40);
		v.touchUp(50, 40);
		fill(80, 40, Color.BLUE);
		v.brushStyle = 16;
		v.touchAt(30, 50);
		v.undo();
		assertEquals(Color.RED, at(40, 40));
		assertEquals(Color.WHITE, at(80, 40));
	}

	@Test
	public void pageOfOver6000RegionsStillSplits() {
		// 79 x 80 cells of 4x4 pixels between 1 px lines
		Bitmap page = Bitmap.createBitmap(396, 401, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(page);
		c.drawColor(Color.WHITE);
		Paint black = new Paint();
		// Lines at x 0..395 and y 0..400 leave 6320 cells, so only 6000 of them get numbers.
		for (int i = 0; i <= 400; i += 5) {
			c.drawRect(i, 0, i + 1, 401, black);
			c.drawRect(0, i, 401, i + 1, black);
		}
		v.setBackgroundImage(page);
		Segmenter s = v.segmenter;
		assertEquals(6000, s.table.blockCount);
		s.select(3, 3);
		// The first cell covers pixels 1..4 in each direction.
		assertEquals(new Rect(1, 1, 5, 5), s.bounds);
		// the numbering stops part-way along a row, and the rest belong to no region
		s.select(372, 377);
		// Cells are numbered along rows of 79: the cell at x 371..374, y 376..379 is row 75,
		// column 74, so 75 * 79 + 74 = 5999, the last number, and the next cell on that row gets
		// -1.
		assertEquals(5999, s.getBlock());
		s.select(377, 377);
		assertEquals(-1, s.getBlock());
	}
}
