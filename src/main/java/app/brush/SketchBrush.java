/*
 * Draws the smoothed piece as a one-pixel line and adds either a circle at its end (262) or lines
 * to nearby points recorded in strokes. A point q within width * reach of the end gets a segment
 * from q - d * back to q + d * on, where d is q minus the end point. With back 1 and on 0, this
 * runs from the end point to q; the fur styles instead draw outward from q.
 */
package app.brush;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;

import stroke.FloatPoint;
import stroke.Stroke;

/**
 * The sketch brushes (styles 256..511 but the two rectangle brushes): a thin line that reaches out
 * to the points within the brush size of each new one. Sketch (256) draws lines to the points of
 * the earlier strokes, the second Sketch (272) to those of its own stroke, and Web (259) to its own
 * within twice the size; Fur (257) and Long Fur (258) throw short and long hairs on from its own
 * nearby points; Circle Flower (262) draws a circle about each new point.
 */
public final class SketchBrush extends Brush
{
    // each line runs from the nearby point back towards the new one (back) and on away from it
    // (on), in their distances; reach is the size's multiple
    public float back = 1F;
    public float on;
    public float reach = 1F;

    public SketchBrush(int style)
    {
        styleId = style;
        if (style == 257 || style == 258)
        {
            // For the fur styles, each hair starts at the nearby point and extends half, or one
            // and a half, times its distance further from the new point.
            back = 0F;
            on = style == 257 ? 0.5F : 1.5F;
        }
        else if (style == 259)
        {
            reach = 2F;
        }
    }

    @Override
    public final void applyPaint()
    {
        prepare();
        strokePaint.setStrokeWidth(1F);
    }

    @Override
    public final Rect drawTiles(Canvas canvas, FloatPoint start, FloatPoint control, FloatPoint end)
    {
        dirtyRect.setEmpty();
        piece.reset();
        piece.moveTo(start.x, start.y);
        piece.quadTo(control.x, control.y, end.x, end.y);
        // Circle Flower draws the piece line and a circle of diameter width at its end, without
        // consulting the strokes.
        if (styleId == 262)
        {
            piece.addCircle(end.x, end.y, width / 2, Path.Direction.CW);
        }
        else
        {
            // Width 10 with reach 2 selects points closer than 20 pixels; the squared comparison
            // avoids a square root.
            float r = width * reach;
            for (Stroke s : strokes)
            {
                // the brush's own stroke is the one drawn with it; fills have no line to reach
                if ((s.brush == this) == (styleId == 256) || s.getBrushType() == 144)
                {
                    continue;
                }
                for (FloatPoint q : s.points)
                {
                    float dx = q.x - end.x;
                    float dy = q.y - end.y;
                    if (dx * dx + dy * dy < r * r)
                    {
                        piece.moveTo(q.x - dx * back, q.y - dy * back);
                        piece.lineTo(q.x + dx * on, q.y + dy * on);
                    }
                }
            }
        }
        canvas.drawPath(piece, strokePaint);
        // The reaching lines are part of piece, so the pad of 2 around its bounds also covers
        // their ends.
        expandBounds(piece, 2F);
        return dirtyRect;
    }
}
