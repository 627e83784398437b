/*
 * Paints strokes with a six-color sweep gradient around a random center. updatePaint draws fresh
 * colors, a new center and a jittered width. applyPaint and setState rebuild the same gradient
 * from the stored fields, and getState packs them into ten floats.
 */
package app.brush;

import android.graphics.Paint;
import android.graphics.SweepGradient;

import java.util.Random;

public final class SweepGradientBrush extends GradientBrush 
{
    public final int[] colors = new int[6];
    public int centerX;
    public int centerY;

    @Override
    public final void jitter()
    {
        width = jitterValue(width, rng);
        strokePaint.setStrokeWidth(width);
    }

    @Override
    public final void applyShader(Paint p, Random random)
    {
        width = jitterValue(width, random);
        // Five colors come from the cache, or opaque red without one; the sixth repeats the first
        // so the gradient meets itself at the seam.
        for(int i = 0; i < colors.length - 1; i++)
        {
            colors[i] = nextColor();
        }

        colors[colors.length - 1] = colors[0];
        // The center x falls in 0 to 399 and y in 0 to 799; both use rng, while the width jitter
        // uses the random argument.
        centerX = rng.nextInt(400);
        centerY = rng.nextInt(800);
        shader = new SweepGradient(centerX, centerY, colors, null);
        p.setStrokeWidth(width);
        if(shader != null)
        {
            p.setShader(shader);
        }
    }

    @Override
    public final int nextColor()
    {
        return bitmapCache != null ? bitmapCache.getColor() : 0xffff0000;
    }

    @Override
    public final void rebuildShader()
    {
        shader = new SweepGradient(centerX, centerY, colors, null);
        super.rebuildShader();
    }

    public SweepGradientBrush()
    {
        maxWidth = 8F;
        minWidth = 8F;
        styleId = 40;
        stateSize = 10;
    }

    @Override
    public final float[] getState()
    {
        // The layout is width at 0, color at 1, the center at 2 and 3, and the six colors at 4 to
        // 9, which setState reads back in the same order.
        float[] values = new float[stateSize];
        values[0] = width;
        values[1] = color;
        values[2] = centerX;
        values[3] = centerY;
        for(int i = 0; i < colors.length; i++)
        {
            values[i + 4] = colors[i];
        }
        return values;
    }

    @Override
    public final void updatePaint()
    {
        prepare();
        applyShader(strokePaint, rng);      
    }

    @Override
    public final void applyPaint()
    {
        // This rebuilds the gradient from the stored colors and center without drawing new ones.
        shader = new SweepGradient(centerX, centerY, colors, null);
        super.rebuildShader();
    }

    @Override
    public final void setState(float[] values)
    {
        this.width = values[0];
        this.color = (int)values[1];
        this.centerX = (int)values[2];
        this.centerY = (int)values[3];
        for(int i = 0; i < colors.length; i++)
        {
            colors[i] = (int)values[i + 4];
        }
        rebuildShader();
    }
}
