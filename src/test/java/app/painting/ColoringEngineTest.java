/*
 * Runs whole colouring jobs through the painter activity. It sends touches, panel clicks, colour
 * taps and picker results the way the views would, then reads pixels from the painting's onscreen
 * bitmap. It checks that fills and brushes keep to the region they start in, that undo, redo and
 * the movie replay redraw strokes pixel for pixel, and that the eyedropper and zoom map the screen
 * onto the painting. Each test starts from a fresh activity built in open.
 */
package app.painting;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ProgressBar;

import com.daltalor.colorbook.paintor.ColorBookPaintor;
import com.daltalor.colorbook.paintor.ColorRoundIconImageView;
import com.daltalor.colorbook.princess.R;
import com.daltalor.studio.brushpicker.BrushPickerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import widgets.ColorItem;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/**
 * The colouring jobs through ColorBookPaintor on page_01 (one circle: an inside and an outside region).
 * Points are fractions of the painting: the circle's centre is near (0.5, 0.52), its right edge near x 0.9.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class ColoringEngineTest {
	ActivityController<ColorBookPaintor> c;
	ColorBookPaintor a;
	PaintView2 p;

	@Before
	public void open() {
		// The page path arrives as the canvas_name extra; idling the main looper lets work posted
		// during setup finish before any test touches the painting.
		Intent intent = new Intent("New Paint").putExtra("canvas_name", "canvas/set_1/page_01.png");
		c = Robolectric.buildActivity(ColorBookPaintor.class, intent).setup();
		a = c.get();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		// The painting must be a PaintView2 for the pixel checks below.
		p = (PaintView2) a.painting;
	}

	/** A finger down at the first point, through the others and up at the last (painting fractions). */
	void drag(float... xy) {
		int[] loc = new int[2];
		a.paintView.getLocationOnScreen(loc);
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < xy.length; i += 2) {
			// Fractions become painting pixels and then screen positions, through drawMatrix plus
			// the view's place on screen, so touches land on the same painting spot at any zoom.
			float[] pt = { xy[i] * p.width, xy[i + 1] * p.height };
			a.paintView.drawMatrix.mapPoints(pt);
			// The first pair is a down and the last an up, so two pairs make a tap: with 4
			// numbers, i is 0 and then 2, which equals 4 - 2.
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xy.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			a.paintView.onTouchEvent(MotionEvent.obtain(t, t, action, pt[0] + loc[0], pt[1] + loc[1], 0));
		}
	}

	void across() {
		// Runs from the circle's centre past its right edge, so paint has to stop near x 0.9.
		drag(.5f, .52f, .6f, .52f, .7f, .52f, .8f, .52f, .9f, .52f, .99f, .52f);
	}

	void click(int id, int tag) {
		// onClick gets a bare view carrying a panel's id, 20000 for brushes or 40000 for textures,
		// with the style in its tag, as a tapped panel item has.
		View v = new View(a);
		v.setId(id);
		v.setTag(tag);
		a.onClick(v);
	}

	void colour(int c) {
		// Passes the colour to onClickColorIcon through a colour icon view, as a tap on the colour
		// bar does.
		ColorRoundIconImageView v = new ColorRoundIconImageView(a, null);
		v.iconColor = new ColorItem();
		v.iconColor.color = c;
		a.onClickColorIcon(v);
	}

	/** The brush picker's result (request 100), which the painter takes on resuming. */
	void pick(int style) {
		a.onActivityResult(100, Activity.RESULT_OK, new Intent().putExtra("Brush Style", style)
				.putExtra("Brush Color", 0xFF2040C0).putExtra("Brush Size", 30f));
		c.pause().resume();
	}

	int[] row(float fy) {
		int[] pixels = new int[p.width];
		p.onscreenBitmap.getPixels(pixels, 0, p.width, 0, (int) (fy * p.height), p.width, 1);
		return pixels;
	}

	int at(float fx, float fy) {
		return p.onscreenBitmap.getPixel((int) (fx * p.width), (int) (fy * p.height));
	}

	/** Pixels of row 0.52 between x0 and x1 that are not white. */
	int painted(float x0, float x1) {
		int n = 0;
		for (int x = (int) (x0 * p.width); x < x1 * p.width; x++) {
			n += p.onscreenBitmap.getPixel(x, (int) (.52f * p.height)) != Color.WHITE ? 1 : 0;
		}
		return n;
	}

	@Test
	public void fillFillsTappedRegionAndUndoRedo() {
		click(20000, 144);
		// A fill tap inside the circle colours the whole inside, at 0.8 as well as the centre, and
		// nothing above the circle or past its edge.
		colour(Color.BLUE);
		drag(.5f, .52f, .5f, .52f);
		assertEquals(Color.BLUE, at(.5f, .52f));
		assertEquals(Color.BLUE, at(.8f, .52f));
		assertEquals(Color.WHITE, at(.5f, .1f));
		assertEquals(Color.WHITE, at(.97f, .52f));

		a.undo();
		assertEquals(Color.WHITE, at(.5f, .52f));
		a.redo();
		assertEquals(Color.BLUE, at(.5f, .52f));
	}

	@Test
	public void everyPanelBrushPaintsAlongTheFingerInsideItsRegion() {
		// Fill and eraser are left out; every other panel brush must mark the inside of the circle
		// and nothing past x 0.93, and undo must leave the row blank for the next brush.
		for (int style : a.brushAdapter.items) {
			if (style == 144 || style == 112) {
				continue;
			}
			click(20000, style);
			across();
			assertTrue("style " + style, painted(.55f, .85f) > 50);
			assertEquals("style " + style, 0, painted(.93f, 1));
			a.undo();
			assertEquals("undo " + style, 0, painted(0, 1));
		}
		// A tile from the texture panel, whose tag is its page id, must then do the same, with a
		// lower count.
		click(40000, 2001);
		across();
		assertTrue(painted(.55f, .85f) > 20);
		assertEquals(0, painted(.93f, 1));
	}

	@Test
	public void undoRedrawsTheEarlierStrokesAsTheyWereDrawn() {
		// Three strokes with one picker style; after undoing the last, the row through the first
		// must match exactly, so the earlier strokes are redrawn with the brush state they were
		// first drawn with.
		pick(81);
		across();
		drag(.5f, .35f, .6f, .35f, .7f, .35f);
		drag(.5f, .7f, .6f, .7f, .7f, .7f);
		int[] first = row(.52f);
		assertTrue(painted(.55f, .85f) > 50);
		a.undo();
		assertArrayEquals(first, row(.52f));
	}

	@Test
	public void everyPickerStylePaintsItsOwnDrawingAndReplaysIt() {
		// The picker activity is built only to read its list of brush specs.
		BrushPickerActivity picker = Robolectric.buildActivity(BrushPickerActivity.class).setup().get();
		int[][] drawn = new int[picker.brushSpecs.length][];
		for (int i = 0; i < drawn.length; i++) {
			int style = picker.brushSpecs[i].styleId;
			pick(style);
			// Two wavy strokes inside the circle, the second running back below the first.
			drag(.3f, .46f, .35f, .49f, .4f, .47f, .45f, .5f, .5f, .48f, .55f, .51f, .6f, .47f, .65f, .5f, .7f, .48f);
			drag(.7f, .53f, .6f, .55f, .5f, .52f, .4f, .55f, .3f, .53f);
			drawn[i] = new int[p.width * p.height];
			p.onscreenBitmap.getPixels(drawn[i], 0, p.width, 0, 0, p.width, p.height);
			int[] replayed = new int[drawn[i].length];
			// Undo and redo must rebuild the whole bitmap pixel for pixel; the two undos then
			// clear both strokes so the next style starts blank, and each style's drawing must
			// differ from every earlier one.
			a.undo();
			a.redo();
			p.onscreenBitmap.getPixels(replayed, 0, p.width, 0, 0, p.width, p.height);
			assertArrayEquals("replay " + style, drawn[i], replayed);
			a.undo();
			a.undo();
			for (int j = 0; j < i; j++) {
				assertFalse(style + " ~ " + picker.brushSpecs[j].styleId, Arrays.equals(drawn[i], drawn[j]));
			}
		}
	}

	@Test
	public void eraserWipesPaintInsideItsRegionOnly() {
		click(20000, 144);
		colour(Color.BLUE);
		// Fills both the inside of the circle and the outside above it, then erases along the row
		// from the centre past the edge.
		drag(.5f, .52f, .5f, .52f);
		drag(.5f, .1f, .5f, .1f);
		click(20000, 112);
		across();
		// Paint comes off only in the region where the eraser started and only along its path, so
		// the inside away from the row and the outside past the edge stay blue.
		assertEquals(Color.WHITE, at(.7f, .52f));
		assertEquals(Color.BLUE, at(.5f, .4f));
		assertEquals(Color.BLUE, at(.97f, .52f));
	}

	@Test
	public void kidModePaintsOtherColours() {
		// These two colour taps, in this order, switch the brush to mode 6.
		colour(0xff808080);
		colour(1118481);
		assertEquals(6, p.brushMode);
		drag(.5f, .52f, .6f, .52f, .7f, .52f);
		float[] hsv = new float[3];
		Color.colorToHSV(at(.6f, .52f), hsv);
		// The picked grey has no saturation, so a saturation above 0.5 shows the brush painted
		// some other colour.
		assertTrue(hsv[1] > .5f);
	}

	@Test
	public void eyedropperTakesColourUnderCursor() {
		click(20000, 144);
		colour(Color.BLUE);
		drag(.5f, .52f, .5f, .52f);
		colour(Color.RED);
		a.setEyedropperMode(true);
		// the cursor sits cursorYOffset * density above the finger
		float[] pt = { .5f * p.width, .52f * p.height };
		a.paintView.drawMatrix.mapPoints(pt);
		int[] loc = new int[2];
		a.paintView.getLocationOnScreen(loc);
		// Moving the touch down by that offset puts the cursor over the filled point, so lifting
		// there picks blue over the red chosen before, in both the activity and the painting.
		float y = pt[1] + loc[1] + a.paintView.cursorYOffset * a.paintView.density;
		long t = SystemClock.uptimeMillis();
		a.paintView.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, pt[0] + loc[0], y, 0));
		a.paintView.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, pt[0] + loc[0], y, 0));
		assertEquals(Color.BLUE, a.brushColor);
		assertEquals(Color.BLUE, p.brushColor);

		// zoomed in, the cursor's part of the screen is drawn from the painting under it
		a.onToolbarZoom(null);
		a.onClick(a.findViewById(R.id.icon_zoom_in));
		click(20000, 642);
		drag(.1f, .1f, .2f, .1f);
		a.setEyedropperMode(true);
		Bitmap screen = Bitmap.createBitmap(a.paintView.getWidth(), a.paintView.getHeight(), Bitmap.Config.ARGB_8888);
		screen.eraseColor(Color.MAGENTA);
		Canvas surface = new Canvas(screen);
		// The holder answers lockCanvas with a canvas on the magenta bitmap and every other call
		// with null, so whatever the view draws on its surface lands in screen.
		a.paintView.surfaceHolder = (SurfaceHolder) Proxy.newProxyInstance(SurfaceHolder.class.getClassLoader(),
				new Class<?>[] { SurfaceHolder.class }, (o, m, args) -> m.getName().equals("lockCanvas") ? surface : null);
		a.paintView.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, pt[0] + loc[0], y, 0));
		Rect shown = a.paintView.invalidRect;
		assertFalse(shown.isEmpty());
		// Every pixel of the invalidated area, clamped to the screen, whose centre maps back
		// inside the painting with a 1-pixel margin must have been drawn over the magenta.
		for (int x = Math.max(0, shown.left); x < Math.min(screen.getWidth(), shown.right); x++) {
			for (int sy = Math.max(0, shown.top); sy < Math.min(screen.getHeight(), shown.bottom); sy++) {
				float[] q = { x + .5f, sy + .5f };
				a.paintView.inverseMatrix.mapPoints(q);
				if (q[0] >= 1 && q[1] >= 1 && q[0] < p.width - 1 && q[1] < p.height - 1) {
					assertNotEquals(Color.MAGENTA, screen.getPixel(x, sy));
				}
			}
		}
	}

	@Test
	public void zoomChangesMatrixAndTouchesLandWhereDrawn() {
		// The test compares copies, so a matrix changed in place still shows the change.
		Matrix base = new Matrix(a.paintView.drawMatrix);
		a.onToolbarZoom(null);
		a.onClick(a.findViewById(R.id.icon_zoom_in));
		Matrix zoomed = new Matrix(a.paintView.drawMatrix);
		assertNotEquals(base, zoomed);
		a.onClick(a.findViewById(R.id.icon_zoom_out));
		assertNotEquals(zoomed, a.paintView.drawMatrix);
		// After zooming in and out, a tap still fills the outside region where it was tapped and
		// leaves the circle white; the default reset brings back the starting matrix exactly.
		click(20000, 144);
		colour(Color.BLUE);
		drag(.5f, .1f, .5f, .1f);
		assertEquals(Color.BLUE, at(.5f, .1f));
		assertEquals(Color.WHITE, at(.5f, .52f));
		a.onToolbarZoomToDefaultState(null);
		assertEquals(base, a.paintView.drawMatrix);
	}

	@Test
	public void movieReplaysStrokesWithProgressPauseSpeedAndStop() throws Exception {
		// Two strokes to replay: a blue fill above the circle, then a red 642 stroke across it.
		click(20000, 144);
		colour(Color.BLUE);
		drag(.5f, .1f, .5f, .1f);
		click(20000, 642);
		colour(Color.RED);
		across();
		ProgressBar bar = a.findViewById(R.id.playback_progressbar);

		a.onToolSelected(R.drawable.btn_movie);
		// Paused at once, after half a second the replay shows the fill but not the red stroke,
		// with progress under 100; once playing, it must end within 10 seconds with both strokes
		// drawn.
		a.onClick(a.findViewById(R.id.playback_pause));
		Thread.sleep(500);
		assertEquals(Color.BLUE, at(.5f, .1f));
		assertNotEquals(Color.RED, at(.7f, .52f));
		assertTrue(bar.getProgress() < 100);
		a.onClick(a.findViewById(R.id.playback_play));
		p.renderThread.join(10000);
		assertEquals(100, bar.getProgress());
		assertEquals(Color.RED, at(.7f, .52f));

		// Nine presses are enough to reach maxMovieSpeed and nine more to get back to 1; stopping
		// returns the activity to interaction mode 1.
		for (int i = 0; i < 9; i++) {
			a.onClick(a.findViewById(R.id.playback_fastforward));
		}
		assertEquals(p.maxMovieSpeed, p.movieSpeed);
		for (int i = 0; i < 9; i++) {
			a.onClick(a.findViewById(R.id.playback_fastbackward));
		}
		assertEquals(1, p.movieSpeed);
		a.onClick(a.findViewById(R.id.playback_stop));
		assertEquals(1, a.interactionMode);

		// stopped half-way, the painting comes back whole
		a.onToolSelected(R.drawable.btn_movie);
		// The render thread must already be dead as soon as stop returns.
		a.onClick(a.findViewById(R.id.playback_pause));
		a.onClick(a.findViewById(R.id.playback_stop));
		assertFalse(p.renderThread.isAlive());
		assertEquals(Color.RED, at(.7f, .52f));
		assertEquals(Color.BLUE, at(.5f, .1f));
		assertFalse(a.findViewById(R.id.playback_menu_bar).isShown());
	}
}
