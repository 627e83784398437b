/*
 * Fill-style brush with round caps and joins that defaults to opaque red at width 5, within a
 * range of 1 to 8. It saves no state, and updatePaint only resets the style and color, without
 * calling prepare or reading the bitmap cache.
 */
package app.brush;

import android.graphics.Paint;

public final class DotBrush extends Brush 
{
    public DotBrush() 
    {
        maxWidth = 8F;
        minWidth = 1F;
        width = 5F;
        strokePaint.setAntiAlias(true);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStyle(Paint.Style.FILL);
        styleId = 50;
        dynamicWidth = true;
        color = 0xffff0000;
    }

    @Override
    public final float[] getState()
    {
        return null;
    }

    @Override
    public final void setState(float[] values)
    {

    }

    @Override
    public final void updatePaint()
    {
        strokePaint.setAntiAlias(true);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStyle(Paint.Style.FILL);
        strokePaint.setColor(color);
    }
}
