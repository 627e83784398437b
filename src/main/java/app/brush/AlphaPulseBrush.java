/*
 * Draws a fixed-width, butt-capped stroke whose opacity drifts at random between 40 and 80 each
 * time updatePaint runs. When colorFromCache is set, the color comes from the bitmap cache. Only
 * the alpha is saved as state, and applyPaint pushes width, color and alpha onto strokePaint.
 */
package app.brush;

import android.graphics.Paint;

import java.util.Random;

public final class AlphaPulseBrush extends Brush {
    public final Random random;
    public final int minAlpha;
    public final int maxAlpha;

    public AlphaPulseBrush() {
        random = new Random();
        minAlpha = 40;
        maxAlpha = 80;
        maxWidth = 40F;
        minWidth = 4F;
        width = 15F;
        alpha = 80;
        styleId = 55;
        dynamicWidth = false;
        strokePaint.setAntiAlias(true);
        strokePaint.setStrokeCap(Paint.Cap.BUTT);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(width);
        setSamples(1);
        softEdge = false;
    }

    @Override
    public final float[] getState()
    {
        float values[] = new float[1];
        values[0] = alpha;
        return values;
    }
    @Override
    public final void setState(float values[])
    {
        alpha = (int)values[0];        
        applyPaint();
    }

    @Override
    public final void updatePaint()
    {
        prepare();
        if(colorFromCache)
        {
            // Without a cache the color falls back to opaque red.
            color = bitmapCache != null ? bitmapCache.getColor() : 0xffff0000;
        }
        // A random step from -10 to +10 is added, then clamped into [minAlpha, maxAlpha]; for
        // example, alpha 75 plus 9 gives 84, which is clamped to 80.
        alpha = Math.min(Math.max(alpha + (random.nextInt(21) - 10), minAlpha), maxAlpha);
        applyPaint();
    }

    /**
     * This empty override means the width is never jittered.
     */
    @Override
    public final void jitter() {}

    @Override
    public final void applyPaint()
    {
        strokePaint.setAntiAlias(true);
        strokePaint.setStrokeCap(Paint.Cap.BUTT);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(width);
        strokePaint.setColor(color);
        strokePaint.setAlpha(alpha);
    }
}
