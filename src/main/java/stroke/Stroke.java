/*
 * Records one stroke and draws it piece by piece as its points arrive. moveTo must come first,
 * since it resets the path, bounds and the last/mid pair. Each lineTo or endAt then extends the
 * path and passes either the piece or the whole path to the brush. The brush state stored on each
 * recorded point is what lets drawAll replay the stroke and get the same marks.
 */
package stroke;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;

import app.brush.Brush;
import app.brush.BrushSettings;

import java.util.ArrayList;

/**
 * A recorded stroke: its brush settings and touch points. Drawing smooths the points with quadratic
 * curves through their midpoints: each new point ends a piece from the previous midpoint, bent
 * towards the previous point, to the new midpoint; endAt runs the last piece to the point itself.
 * bounds gathers the area drawn.
 */
public class Stroke {
	public BrushSettings settings = new BrushSettings();
	public final ArrayList<FloatPoint> points = new ArrayList<FloatPoint>();
	public final Rect bounds = new Rect();
	public Brush brush;
	public final Path path = new Path();
	/**
	 * last is the latest point taken and mid is where the previous piece ended: the midpoint of
	 * the last two points, or the point itself after moveTo or endAt.
	 */
	public FloatPoint last = new FloatPoint();
	public FloatPoint mid = new FloatPoint();
	/**
	 * The same Rect is returned for every piece, so a caller must copy it before the next call.
	 */
	public final Rect pieceBounds = new Rect();

	/**
	 * Takes the brush and records its settings as this stroke's.
	 */
	public final void setBrush(Brush b) {
		brush = b;
		settings.toolType = b.styleId;
		settings.width = b.width;
		settings.color = b.color;
		settings.alpha = b.alpha;
		settings.seed = b.seed;
		settings.spacing = b.spacing;
		settings.blendMode = b.blendMode;
		// eraser is true exactly when the style id is 112.
		settings.eraser = b.styleId == 112;
		settings.scale = b.scale;
	}

	public final int getBrushType() {
		return settings.toolType;
	}

	public final void moveTo(FloatPoint p, boolean record) {
		if (record) {
			points.add(p);
		}
		keepState(p, record);
		last = p;
		// With last and mid both at p, the first piece is straight: moveTo (0,0) and then lineTo
		// (10,0) draws from (0,0) to the midpoint (5,0).
		mid = p;
		path.reset();
		path.moveTo(p.x, p.y);
		bounds.setEmpty();
	}

	public final Rect lineTo(Canvas canvas, FloatPoint p, boolean record) {
		FloatPoint start = mid;
		FloatPoint control = last;
		// Continuing that example, lineTo (20,10) draws from (5,0), bent towards (10,0), to
		// (15,5); an endAt (30,10) after it would end on (30,10) itself.
		mid = new FloatPoint((last.x + p.x) / 2, (last.y + p.y) / 2);
		last = p;
		return drawPiece(canvas, start, control, mid, p, record);
	}

	public final Rect endAt(Canvas canvas, FloatPoint p, boolean record) {
		FloatPoint start = mid;
		FloatPoint control = last;
		mid = p;
		last = p;
		return drawPiece(canvas, start, control, p, p, record);
	}

	/**
	 * Takes the point without drawing it; a brush that redraws its whole path draws it with the
	 * next piece.
	 */
	public final Rect previewTo(FloatPoint p) {
		FloatPoint control = last;
		mid = new FloatPoint((last.x + p.x) / 2, (last.y + p.y) / 2);
		last = p;
		// Only the path grows here: no point is recorded, no state is kept and nothing is drawn,
		// so a replay never sees this point.
		path.quadTo(control.x, control.y, mid.x, mid.y);
		pieceBounds.setEmpty();
		return pieceBounds;
	}

	public final Rect drawPiece(Canvas canvas, FloatPoint start, FloatPoint control, FloatPoint end, FloatPoint p,
			boolean record) {
		if (record) {
			points.add(p);
		}
		path.quadTo(control.x, control.y, end.x, end.y);
		// keepState runs after jitter, so on replay the stored state replaces whatever jitter
		// changed before anything is drawn.
		brush.jitter();
		keepState(p, record);
		Rect r;
		if (brush.fullRedraw) {
			brush.dirtyRect.setEmpty();
			r = brush.drawStroke(canvas, path);
		} else {
			r = brush.drawTiles(canvas, start, control, end);
		}
		// A null result leaves bounds and pieceBounds untouched and reaches the caller as null.
		if (r == null) {
			return null;
		}
		pieceBounds.set(r);
		bounds.union(r);
		return pieceBounds;
	}

	/**
	 * A point recorded for the first time keeps the brush's state (extra); a replayed point hands
	 * it back to the brush before it is drawn, so the replay draws as the stroke was drawn.
	 */
	public final void keepState(FloatPoint p, boolean record) {
		// A stored state wins even when record is true; when a point has no state and nothing is
		// being recorded, the brush keeps its current state.
		if (p.extra != null) {
			brush.setState(p.extra);
		} else if (record) {
			p.extra = brush.getState();
		}
	}

	/**
	 * Draws the recorded points at once onto canvas with brush b, through a layer of its own as the
	 * painter draws a stroke through its back layer.
	 */
	public final void drawAll(Canvas canvas, Brush b) {
		Bitmap layer = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas layerCanvas = new Canvas(layer);
		// The fresh stroke uses b directly, without setBrush, and record is false, so no point is
		// added twice and every point restores its own stored state.
		Stroke s = new Stroke();
		s.brush = b;
		// points must not be empty; with only one point, nothing is drawn.
		s.moveTo(points.get(0), false);
		for (int i = 1; i < points.size(); i++) {
			// Middle points end at midpoints; the last point closes the curve on itself.
			if (i < points.size() - 1) {
				s.lineTo(layerCanvas, points.get(i), false);
			} else {
				s.endAt(layerCanvas, points.get(i), false);
			}
		}
		canvas.drawBitmap(layer, 0, 0, null);
		layer.recycle();
	}

	/**
	 * Ends the stroke: its brush lets go of its bitmaps.
	 */
	public final void finish() {
		if (brush != null) {
			brush.release();
		}
	}
}
