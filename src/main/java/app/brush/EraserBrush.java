/*
 * Strokes with a SRC transfer mode, so pixels under the stroke are overwritten by the paint's
 * color and alpha instead of being blended with them. Width runs from 1 to 60, the color is never
 * taken from the cache, no state is saved, and updatePaint just calls applyPaint.
 */
package app.brush;

import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

public final class EraserBrush extends Brush {
    public final PorterDuffXfermode srcXfermode;

    public EraserBrush() {
        maxWidth = 60F;
        minWidth = 1F;
        width = 5F;
        styleId = 112;
        blendMode = 1;
        dynamicWidth = false;
        colorFromCache = false;
        stateSize = 0;
        new PorterDuffXfermode(android.graphics.PorterDuff.Mode.CLEAR);
        // Only this SRC mode is kept in a field and installed on strokePaint.
        srcXfermode = new PorterDuffXfermode(android.graphics.PorterDuff.Mode.SRC);
        softEdge = false;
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
        applyPaint();
    }

    @Override
    public final void applyPaint()
    {
        strokePaint.setAntiAlias(true);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(width);
        strokePaint.setColor(color);
        strokePaint.setXfermode(srcXfermode);
    }
}
