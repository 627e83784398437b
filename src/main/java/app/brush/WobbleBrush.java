/*
 * Round-capped stroke whose width can random-walk while drawing, colored from the bitmap cache
 * when one is present. Only the width is saved as state, and applyPaint pushes width and color
 * onto strokePaint.
 */
package app.brush;

import android.graphics.Paint;

import java.util.Random;

public final class WobbleBrush extends Brush
{
    public final Random random;

    @Override
    public final float[] getState()
    {
        float[] values = new float[1];
        values[0] = width;
        return values;
    }

    @Override
    public final void setState(float[] values)
    {
        width = values[0];
        applyPaint();
    }

    @Override
    public final void jitter()
    {
        // This runs only when the randomWalk flag is set; otherwise the width stays put.
        if(randomWalk)
        {
            // Steps are -1.2, -0.6, 0, 0.6 or 1.2 and pass through clampWidth; for example, width
            // 5 with nextInt returning 4 becomes 6.2.
            width = clampWidth(width + (random.nextInt(5) - 2) * 0.6f);
            applyPaint();
        }
    }

    public WobbleBrush()
    {
        random = new Random();
        random.nextInt(256);
        maxWidth = 25F;
        minWidth = 1F;
        width = 5F;
        orientedStroke = true;
        styleId = 81;
        setSamples(6);
        dynamicWidth = false;
        colorFromCache = true;
        stateSize = 1;
    }

    @Override
    public final void updatePaint()
    {
        prepare();
        if(colorFromCache && bitmapCache != null)
        {
            color = bitmapCache.getColor();
        }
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
    }

}
