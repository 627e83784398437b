/*
 * Holds the painting's bitmaps and stroke list and turns touches into recorded strokes. A gesture
 * runs touchAt, touchMove for each point, then touchUp. The brush draws into backBitmap, drawFrame
 * shows that over the painting at penAlpha, and touchUp composites it into onscreenBitmap and
 * appends the stroke to strokes. resize must run before any touch because it creates the layers.
 * undo rebuilds the painting by replaying the remaining strokes over resetBitmap, which holds only
 * the background.
 */
package engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.os.Handler;
import android.view.SurfaceHolder;

import app.base.BaseSpawner;
import app.brush.Brush;
import app.image.ImageManager;
import app.pattern.PatternManager;
import cache.BitmapCache;
import curve.QuadCurveSolver;
import history.HistoryManager;
import stroke.FloatPoint;
import stroke.Stroke;

import java.util.ArrayList;
import java.util.Random;

/**
 * The painting: its layers, its strokes with undo and redo, and the brush the painter has set.
 * A stroke is drawn into the back layer while the finger moves and composited into the onscreen
 * layer (the painting) when it lifts. PaintView2, the colouring book, overrides most of this.
 */
public class PaintEngine {
	/**
	 * Maps painting coordinates to the screen for toScreenRect.
	 */
	public final Matrix viewMatrix = new Matrix();
	public int width;
	public int height;
	public ImageManager imageManager;
	public Handler uiHandler;
	public HistoryManager historyManager;

	/**
	 * The committed painting that frames and getPixelAt read.
	 */
	public Bitmap onscreenBitmap;
	public Canvas onscreenCanvas;
	/**
	 * Holds only the stroke in progress and is cleared at every touchAt and after each touchUp.
	 */
	public Bitmap backBitmap;
	public Canvas backCanvas;
	public Bitmap drawBitmap;
	public Canvas drawCanvas;
	/**
	 * Background-only base that undo copies back before replaying strokes.
	 */
	public Bitmap resetBitmap;
	public Canvas resetCanvas;
	public Bitmap liveBitmap;
	public Canvas liveCanvas;
	public Bitmap cachedBitmap;
	public Canvas canvas;
	public Rect fullRect = new Rect();
	public final Rect clipRect = new Rect();
	public final Rect segmentRect = new Rect();

	public boolean saved = true;
	public boolean hasBackground;
	/**
	 * Committed strokes in drawing order. undo moves the last one to pending, redo moves it back,
	 * and any new touchAt empties pending.
	 */
	public ArrayList<Stroke> strokes = new ArrayList<Stroke>();
	public ArrayList<Stroke> pending = new ArrayList<Stroke>();
	public int numStroke;
	/**
	 * Ids start at 1 after clearHistory and only grow; undo does not reuse them.
	 */
	public int lastStrokeId;
	/**
	 * The stroke being drawn, or null between gestures and for a tool that starts no stroke.
	 */
	public Stroke dirtyStroke;
	public Brush brushState;
	public int toolType;

	public int backgroundColor = Color.WHITE;
	public int brushStyle = 642;
	public int brushColor = Color.RED;
	public float brushSize = 20F;
	public int brushMode = 1;
	public int brushAlpha = 255;
	public int brushFlow = 255;
	public float brushScale = 1F;
	public float brushWidth = 20F;
	public boolean antiAlias = true;
	public float spacing;
	public final Random random = new Random();
	public BaseSpawner brushSettings;
	/**
	 * Shared by every brush this engine creates, so cycling colours carry on across strokes until
	 * clearCache.
	 */
	public BitmapCache filterCache = new BitmapCache(0);
	/**
	 * Shared by all brushes here; its joint state links a new curve only if it starts exactly
	 * where the last ended.
	 */
	public QuadCurveSolver solver = new QuadCurveSolver();

	public Paint brushPaint = new Paint();
	public Xfermode xfermode;
	public Xfermode blendMode;
	public final Xfermode onscreenXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC);
	/**
	 * Alpha that drawFrame overlays the live stroke with. It matches what drawBuffer uses at
	 * touchUp, so the stroke looks the same before and after it is committed.
	 */
	public int penAlpha = 255;
	public boolean repaintFlag;
	public boolean dirtyFlag;
	public int activeBlock = -1;
	public int[] segmentCache;
	public int[] blockCache;

	// movie playback: state 1 running, 2 paused, 4 stopped; maxBatch points are drawn per frame
	public int state;
	public Thread renderThread;
	public int movieSpeed = 1;
	public int maxMovieSpeed = 5;
	public int segmentLimit = 20;
	public int maxBatch = 20;

	/**
	 * context may be null (the brush picker's previews); with one, brushes find their masks and
	 * tiles through it.
	 */
	public PaintEngine(Context context) {
		if (context != null) {
			Brush.sharedPatterns = new PatternManager(context.getApplicationContext());
		}
	}

	/**
	 * Allocates fresh ARGB_8888 layers, so earlier contents are lost; it always returns true.
	 */
	public boolean resize(int w, int h) {
		width = w;
		height = h;
		fullRect = new Rect(0, 0, w, h);
		onscreenBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		onscreenCanvas = new Canvas(onscreenBitmap);
		backBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		backCanvas = new Canvas(backBitmap);
		resetBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		resetCanvas = new Canvas(resetBitmap);
		return true;
	}

	public void resetCanvases() {
		onscreenCanvas.drawColor(backgroundColor);
		// The reset layer gets the same background, so undo restores the page as it was cleared.
		resetCanvas.drawColor(backgroundColor);
		clearRegion(backCanvas, fullRect);
		strokes.clear();
		pending.clear();
		clearHistory();
		clearCache();
	}

	public final void clear() {
		resetCanvases();
	}

	public void clearHistory() {
		numStroke = 0;
		lastStrokeId = 0;
	}

	public void clearCache() {
		filterCache.clear();
	}

	public void setBackgroundImage(Bitmap image) {
		hasBackground = image != null;
	}

	public Bitmap getRenderedMask() {
		return null;
	}

	public final boolean hasBackground() {
		return hasBackground;
	}

	public final void setHasBackground(boolean b) {
		hasBackground = b;
	}

	public Bitmap getPaintingBitmap() {
		return onscreenBitmap;
	}

	/**
	 * Afterwards resize must run again before drawing, since the layers are gone.
	 */
	public void release() {
		strokes.clear();
		pending.clear();
		dirtyStroke = null;
		brushState = null;
		onscreenBitmap = null;
		onscreenCanvas = null;
		backBitmap = null;
		backCanvas = null;
	}

	/**
	 * After a load or a return to the painter: the next frame draws the painting whole.
	 */
	public final void redraw() {
		repaintFlag = false;
	}

	public final boolean isEmpty() {
		return strokes.isEmpty();
	}

	public final boolean hasStrokes() {
		return !strokes.isEmpty();
	}

	public boolean supportsTiles() {
		return false;
	}

	public int getPixelAt(int x, int y) {
		// Out-of-range coordinates are clamped to the edge, e.g. x = -3 reads column 0 and x =
		// width reads width-1.
		return onscreenBitmap.getPixel(Math.min(Math.max(0, x), width - 1), Math.min(Math.max(0, y), height - 1));
	}

	// ------------------------------------------------------------------
	// Strokes
	// ------------------------------------------------------------------

	/**
	 * The brush for a new stroke, from the painter's settings; in kid mode (6) each stroke gets a
	 * random colour.
	 */
	public Brush createTool() {
		toolType = brushStyle;
		brushWidth = brushSize;
		Brush brush = Brush.create(toolType);
		brush.setFilterCache(filterCache);
		brush.quadSolver = solver;
		// A copy of the committed strokes, so the brush sees what was drawn before it.
		brush.strokes = new ArrayList<Stroke>(strokes);
		brush.width = brush.clampWidth(brushSize);
		// In kid mode the hue is a random whole degree 0..359 at full saturation and value.
		brush.color = brushMode == 6 ? Color.HSVToColor(new float[] { random.nextInt(360), 1, 1 }) : brushColor;
		brush.alpha = brushAlpha;
		brush.flow = brushFlow;
		brush.seed = random.nextLong();
		// The seed is stored on the brush, so its random sequence can be rebuilt from it.
		brush.rng.setSeed(brush.seed);
		brush.setup(brushScale, width, height);
		return brush;
	}

	public Rect touchAt(float x, float y) {
		// the back layer may still hold a rendered painting (getPaintingBitmap)
		clearRegion(backCanvas, fullRect);
		brushState = createTool();
		clipRect.setEmpty();
		// Tool type 16 starts no stroke; touchMove and touchUp then only return empty rects.
		if (toolType == 16) {
			dirtyStroke = null;
			return clipRect;
		}
		applyToolState(brushState);
		dirtyStroke = new Stroke();
		dirtyStroke.setBrush(brushState);
		// as in every replay, the brush's strokes end with its own
		brushState.strokes.add(dirtyStroke);
		dirtyStroke.settings.strokeId = ++lastStrokeId;
		dirtyStroke.settings.antiAlias = antiAlias;
		dirtyStroke.moveTo(new FloatPoint(x, y), true);
		// A new stroke discards the redo list.
		pending.clear();
		saved = false;
		return clipRect;
	}

	/**
	 * Returns an empty rect rather than null when nothing was drawn.
	 */
	public Rect touchMove(float x, float y) {
		Rect r = null;
		if (dirtyStroke != null) {
			r = drawSegment(onscreenCanvas, dirtyStroke, brushState, new FloatPoint(x, y), true, true);
		}
		if (r == null) {
			r = new Rect();
		}
		return r;
	}

	/**
	 * Draws the last piece, composites the stroke into the painting and records it. Returns the
	 * stroke's area.
	 */
	public Rect touchUp(int x, int y) {
		Stroke stroke = dirtyStroke;
		if (stroke == null) {
			return new Rect();
		}
		drawSegment(onscreenCanvas, stroke, brushState, new FloatPoint(x, y), true, false);
		// The area is copied before compositing and clearing, so later changes to the stroke's
		// bounds do not affect it.
		Rect area = new Rect(stroke.bounds);
		drawBuffer(onscreenCanvas, stroke);
		// Only the stroke's bounds are erased, since nothing else was drawn in the back layer.
		clearRegion(backCanvas, stroke.bounds);
		clearDirtyFlag(false);
		commitStroke();
		return area;
	}

	/**
	 * Records the live stroke, if there is one, and sets the movie's batch from its speed.
	 */
	public void commitStroke() {
		if (dirtyStroke != null) {
			strokes.add(dirtyStroke);
			numStroke++;
			dirtyStroke.finish();
			dirtyStroke = null;
		}
		// E.g. segmentLimit 20 at movie speed 3 gives batches of 60 points.
		maxBatch = segmentLimit * movieSpeed;
	}

	/**
	 * Draws the piece ending at p into the back layer: continueStroke true goes on with the stroke,
	 * false ends it.
	 */
	public Rect drawSegment(Canvas dest, Stroke s, Brush b, FloatPoint p, boolean record, boolean continueStroke) {
		dirtyFlag = true;
		// Always draws into backCanvas, whichever dest is passed.
		return continueStroke ? s.lineTo(backCanvas, p, record) : s.endAt(backCanvas, p, record);
	}

	public Rect drawSegmentPreview(Canvas dest, Stroke s, Brush b, FloatPoint p) {
		return s.previewTo(p);
	}

	public void drawSegmentDebug() {
	}

	public void applyToolState(Brush brush) {
		repaintFlag = true;
		penAlpha = brush.hasAlpha ? brush.alpha : 255;
	}

	public void clearDirtyFlag(boolean paintingActive) {
		dirtyFlag = paintingActive;
	}

	/**
	 * Composites the stroke from the back layer onto dest.
	 */
	public void drawBuffer(Canvas dest, Stroke stroke) {
		// A null blendMode gives the paint's normal source-over compositing.
		brushPaint.setAlpha(stroke.brush != null && stroke.brush.hasAlpha ? stroke.brush.alpha : 255);
		brushPaint.setXfermode(blendMode);
		dest.save();
		dest.clipRect(stroke.bounds);
		dest.drawBitmap(backBitmap, 0, 0, brushPaint);
		dest.restore();
	}

	/**
	 * Replays a recorded stroke onto dest; others are the strokes drawn before it.
	 */
	public void drawStroke(Canvas dest, Stroke stroke, ArrayList others) {
		// A fresh brush is built from the stroke's saved settings, so a replay does not depend on
		// the brush the painter has set now.
		Brush brush = Brush.create(stroke.settings.toolType);
		brush.setFilterCache(filterCache);
		brush.quadSolver = solver;
		stroke.settings.applyTo(brush);
		// The brush sees the strokes drawn before this one, as it did when the stroke was first
		// drawn.
		brush.strokes = others;
		brush.setup(stroke.settings.scale, width, height);
		stroke.drawAll(dest, brush);
	}

	/**
	 * Takes back the last stroke and redraws the others from the page. Returns the area to repaint,
	 * or null when there is nothing to undo.
	 */
	public Rect undo() {
		if (strokes.isEmpty()) {
			return null;
		}
		pending.add(strokes.remove(strokes.size() - 1));
		clearRegion(backCanvas, fullRect);
		// Restarts from the background, then replays every remaining stroke in order, so undo
		// costs grow with the number of strokes.
		onscreenCanvas.drawBitmap(resetBitmap, 0, 0, null);
		for (int i = 0; i < strokes.size(); i++) {
			drawStroke(onscreenCanvas, strokes.get(i), new ArrayList<Stroke>(strokes.subList(0, i)));
		}
		saved = false;
		return new Rect(fullRect);
	}

	public Rect redo() {
		if (pending.isEmpty()) {
			return null;
		}
		Stroke stroke = pending.remove(pending.size() - 1);
		clearRegion(backCanvas, fullRect);
		// Draws the restored stroke over the current painting, with every committed stroke as its
		// predecessors.
		drawStroke(onscreenCanvas, stroke, new ArrayList<Stroke>(strokes));
		strokes.add(stroke);
		saved = false;
		return new Rect(fullRect);
	}

	// ------------------------------------------------------------------
	// Frames
	// ------------------------------------------------------------------

	public void drawFrame(Canvas dest, Rect rect, boolean preview) {
		if (dest == null) {
			return;
		}
		// preview selects liveBitmap instead of the painting as the base.
		dest.drawBitmap(preview ? liveBitmap : onscreenBitmap, 0, 0, null);
		brushPaint.setAlpha(penAlpha);
		dest.drawBitmap(backBitmap, 0, 0, brushPaint);
	}

	/**
	 * Draws bitmap with the stroke in progress over it into the draw layer (the colouring book's
	 * frames).
	 */
	public void blitLayer(Bitmap bitmap, Rect region) {
	}

	public final void toScreenRect(Rect src, Rect dst) {
		RectF r = new RectF(src);
		viewMatrix.mapRect(r);
		// Rounds outward, so a pixel only partly covered is still included.
		r.roundOut(dst);
	}

	public final void clearRegion(Canvas c, Rect rect) {
		c.save();
		c.clipRect(rect);
		// CLEAR mode erases to transparent within the clip, whatever was there before.
		c.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		c.restore();
	}

	// ------------------------------------------------------------------
	// Movie: the colouring book plays the strokes back (PaintView2)
	// ------------------------------------------------------------------

	public void playMovie(SurfaceHolder holder) {
	}

	public void pauseMovie() {
	}

	public void stopMovie() {
	}
}
