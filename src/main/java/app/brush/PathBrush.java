/*
 * Splits each curve piece at its control point into two drawQuad calls, moving anchor from start
 * to control between them. Subclasses draw from anchor to the given point and grow dirtyRect
 * themselves. init must run before drawing, since path and anchor are null until then.
 */
package app.brush;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;

import stroke.FloatPoint;

/**
 * Base of the brushes that draw a shape from the last point (anchor) to each new one: a piece of
 * curve is drawn as two shapes, start to control and control to end.
 */
public abstract class PathBrush extends Brush
{
    public Path path;
    public FloatPoint anchor;

    public void init()
    {
        path = new Path();
        anchor = new FloatPoint();
        minWidth = 1F;
        maxWidth = 30F;
        width = 5F;
    }

    public abstract void drawQuad(Canvas canvas, float x, float y);

    @Override
    public Rect drawTiles(Canvas canvas, FloatPoint start, FloatPoint control, FloatPoint end)
    {
        // dirtyRect is cleared once for both halves, so the result covers both shapes.
        dirtyRect.setEmpty();
        anchor.x = start.x;
        anchor.y = start.y;
        drawQuad(canvas, control.x, control.y);
        anchor.x = control.x;
        anchor.y = control.y;
        drawQuad(canvas, end.x, end.y);
        return dirtyRect;
    }
}
