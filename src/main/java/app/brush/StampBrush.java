/*
 * setSource looks the style up in the pattern manager and, if found, loads its alpha mask, step
 * and scale. With a mask, QuadCurveSolver samples each piece using a step of stepSize * scale. The
 * mask is drawn as a square with strokePaint at every sampled point, growing dirtyRect per stamp.
 * Without a mask the base round stroke is drawn; release drops the mask, so later pieces fall back
 * to that stroke.
 */
package app.brush;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import app.pattern.PatternManager;
import curve.QuadCurveSolver;
import stroke.FloatPoint;

/**
 * The brushes of PatternManager.brushStyles: the style's raw mask is stamped in the brush colour
 * every stepSize pixels along the curve, width * scale / 2 wide. A style without a mask draws a
 * plain round stroke.
 */
public final class StampBrush extends Brush
{
    public Bitmap mask;
    public int stepSize = 5;
    public float stampScale = 1F;
    public final PointF start = new PointF();
    public final PointF control = new PointF();
    public final PointF end = new PointF();
    public final RectF stamp = new RectF();

    public StampBrush(int style)
    {
        styleId = style;
        width = 20F;
        maxWidth = 200F;
        hasAlpha = true;
        showOpacity = true;
    }

    @Override
    public final void setSource(PatternManager manager)
    {
        patternManager = manager;
        // A null manager or unknown style leaves mask null, which gives the plain stroke.
        PatternManager.BrushStyle style = manager != null ? manager.findBrushStyle(styleId) : null;
        if (style != null)
        {
            mask = manager.loadAlphaMask(style.rawResId);
            stepSize = style.stepSize;
            stampScale = style.scale;
        }
    }

    @Override
    public final void applyPaint()
    {
        prepare();
        // Filtering smooths the mask as it is scaled to the stamp size.
        strokePaint.setFilterBitmap(true);
    }

    @Override
    public final Rect drawTiles(Canvas canvas, FloatPoint s, FloatPoint c, FloatPoint e)
    {
        if (mask == null)
        {
            return super.drawTiles(canvas, s, c, e);
        }
        if (quadSolver == null)
        {
            quadSolver = new QuadCurveSolver();
        }
        // The solver's step is set to stepSize * scale; stepSize 5 at scale 2 gives 10.
        quadSolver.step = stepSize * scale;
        start.set(s.x, s.y);
        control.set(c.x, c.y);
        end.set(e.x, e.y);
        quadSolver.solve(start, control, end);
        dirtyRect.setEmpty();
        // half is a quarter of width * stampScale, so each stamp is half that wide; width 20 at
        // stampScale 1 gives 10-pixel squares.
        float half = width * stampScale / 4;
        // The results are the solver's static points and pointCount, so they must be read before
        // anything solves again.
        for (int i = 0; i < QuadCurveSolver.pointCount; i++)
        {
            PointF p = QuadCurveSolver.points[i];
            stamp.set(p.x - half, p.y - half, p.x + half, p.y + half);
            canvas.drawBitmap(mask, null, stamp, strokePaint);
            stamp.roundOut(pieceRect);
            dirtyRect.union(pieceRect);
        }
        return dirtyRect;
    }

    @Override
    public final void release()
    {
        mask = null;
    }
}
