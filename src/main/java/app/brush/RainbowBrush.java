/*
 * Keeps a running hue across pieces. applyPaint resets it to the brush colour's hue at full
 * saturation and brightness, and each piece advances it before drawing with the base stroke.
 */
package app.brush;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import stroke.FloatPoint;

/**
 * Rainbow (39): a line whose hue runs round the colour wheel along the stroke, starting at the
 * brush colour's.
 */
public final class RainbowBrush extends Brush
{
    public final float[] hsv = new float[3];

    public RainbowBrush()
    {
        styleId = 39;
    }

    @Override
    public final void applyPaint()
    {
        prepare();
        // Any setter that calls updatePaint restarts the hue from the brush colour.
        Color.colorToHSV(color, hsv);
        hsv[1] = 1F;
        hsv[2] = 1F;
    }

    @Override
    public final Rect drawTiles(Canvas canvas, FloatPoint start, FloatPoint control, FloatPoint end)
    {
        // a degree of hue for every pixel the stroke runs on
        hsv[0] = (hsv[0] + (float) Math.hypot(end.x - start.x, end.y - start.y)) % 360;
        strokePaint.setColor(Color.HSVToColor(hsv));
        return super.drawTiles(canvas, start, control, end);
    }
}
