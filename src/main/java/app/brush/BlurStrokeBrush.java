/*
 * Draws a soft stroke: a thin round-capped line is blurred by a mask filter sized from the brush
 * width, so most of the visible width comes from the blur. No state is saved. updatePaint
 * refreshes the color from the cache and rebuilds the paint, while applyPaint rebuilds it from the
 * current fields.
 */
package app.brush;

import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;

public final class BlurStrokeBrush extends Brush
{
    public BlurStrokeBrush()
    {
        styleId = 0x50;
        setSamples(6);
        maxWidth = 60F;
        minWidth = 4F;
        width = 20F;
        dynamicWidth = true;
        softEdge = false;
    }

    @Override
    public final Rect drawStroke(Canvas canvas, Path path)
    {
        try {
            canvas.drawPath(path, strokePaint);
            // Bounds grow by half the width plus 5 to cover the blur; with width 20 the blur
            // radius is 10 and the margin is 15.
            expandBounds(path, width / 2 + 5F);
            return dirtyRect;
        } catch (Throwable t) {
            // Any failure while drawing yields null instead of a dirty rectangle.
            return null;
        }
    }

    @Override
    public final void updatePaint()
    {
        prepare();
        if(colorFromCache && bitmapCache != null)
        {
            color = bitmapCache.getColor();
        }
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setColor(color);
        // The core line is a sixth of the width and at least 1, so width 20 gives about 3.33; a
        // new BlurMaskFilter is built on every call.
        strokePaint.setStrokeWidth(Math.max(1F, width / 6F));
        strokePaint.setMaskFilter(new BlurMaskFilter(width / 2.0F, BlurMaskFilter.Blur.NORMAL));
    }

    @Override
    public final void applyPaint()
    {
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setColor(color);
        strokePaint.setStrokeWidth(Math.max(1F, width / 6F));
        strokePaint.setMaskFilter(new BlurMaskFilter(width / 2.0F, BlurMaskFilter.Blur.NORMAL));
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


}
