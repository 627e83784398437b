/*
 * Stamps filled shapes at spaced points. count cycles circle, square and triangle and also marks
 * the stroke start, while last holds where the previous shape went. applyPaint resets count, so
 * the first piece after any paint update draws a shape at its start point.
 */
package app.brush;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;

import stroke.FloatPoint;

/**
 * Shape (51): filled shapes along the stroke, a circle, a square and a triangle in turn, one
 * every one and a half brush widths.
 */
public final class ShapeBrush extends Brush
{
    public final PointF last = new PointF();
    public int count;

    public ShapeBrush()
    {
        styleId = 51;
        maxWidth = 60F;
    }

    @Override
    public final void applyPaint()
    {
        prepare();
        // FILL replaces the base STROKE style so the shapes are solid.
        strokePaint.setStyle(Paint.Style.FILL);
        count = 0;
    }

    @Override
    public final Rect drawTiles(Canvas canvas, FloatPoint start, FloatPoint control, FloatPoint end)
    {
        dirtyRect.setEmpty();
        // A count of 0 means no shape has been drawn since the last applyPaint, so the start point
        // gets one.
        if (count == 0)
        {
            drawShape(canvas, start.x, start.y);
        }
        // Spacing is measured from the last shape, not from the piece start. With width 20 a new
        // shape needs 30 pixels, and at most one is added per piece however long the piece is.
        if (Math.hypot(end.x - last.x, end.y - last.y) >= width * 1.5F)
        {
            drawShape(canvas, end.x, end.y);
        }
        return dirtyRect;
    }

    public final void drawShape(Canvas canvas, float x, float y)
    {
        float r = width / 2;
        piece.reset();
        // count 4 gives 4 % 3 = 1, a square of side width centred on the point.
        if (count % 3 == 0)
        {
            piece.addCircle(x, y, r, Path.Direction.CW);
        }
        else if (count % 3 == 1)
        {
            piece.addRect(x - r, y - r, x + r, y + r, Path.Direction.CW);
        }
        else
        {
            // The triangle's apex is at the top centre and its base corners are at the bottom of
            // the same square.
            piece.moveTo(x, y - r);
            piece.lineTo(x + r, y + r);
            piece.lineTo(x - r, y + r);
            piece.close();
        }
        canvas.drawPath(piece, strokePaint);
        expandBounds(piece);
        last.set(x, y);
        count++;
    }
}
