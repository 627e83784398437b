/*
 * Narrows the ink line as the chord from start to end lengthens, then draws the piece with the
 * base round stroke.
 */
package app.brush;

import android.graphics.Canvas;
import android.graphics.Rect;

import stroke.FloatPoint;

/**
 * Pen Ink (41): an ink line that runs thinner the faster the finger moves, that is the longer a
 * piece of the curve is.
 */
public final class PenInkBrush extends Brush
{
    public PenInkBrush()
    {
        styleId = 41;
        maxWidth = 30F;
    }

    @Override
    public final Rect drawTiles(Canvas canvas, FloatPoint start, FloatPoint control, FloatPoint end)
    {
        float speed = (float) Math.hypot(end.x - start.x, end.y - start.y);
        // Width 20 stays 20 at a chord of 0 and becomes 20 * 4 / 40 = 2 at a chord of 36, never
        // below 1. The dirty pad still uses the full width.
        strokePaint.setStrokeWidth(Math.max(1F, width * 4F / (4F + speed)));
        return super.drawTiles(canvas, start, control, end);
    }
}
