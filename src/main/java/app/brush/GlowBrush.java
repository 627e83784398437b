/*
 * Draws a glow stroke: a wide blurred pass in the brush color, repeated repeatCount times, under a
 * narrower solid white core. updatePaint pulls the cache color and derives the glow width,
 * applyPaint builds both paints, and drawStroke repeats every pass under each mirror matrix when
 * mirrorMode is not 1. The glow width and the repeat count form the saved state.
 */
package app.brush;

import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;

public class GlowBrush extends Brush
{
    public Paint glowPaint;
    public float outerWidth;
    public float blurRadius;
    public GlowBrush() {}

    public GlowBrush(int style) 
    {
        styleId = 53;
        setSamples(6);
        maxWidth = 14F;
        minWidth = 1F;
        width = 5F;
        // Two glow passes stack into a stronger halo; updatePaint drops this to 1 whenever a
        // bitmap cache is present.
        repeatCount = 2;
        glowPaint = new Paint();
        dynamicWidth = true;
        softEdge = false;
    }


    @Override
    public float[] getState()
    {
        float values[] = {outerWidth, repeatCount};
        return values;
    }
    @Override
    public void setState(float values[])
    {
        outerWidth = values[0];
        repeatCount = (int)values[1];        
        applyPaint();
    }
    @Override
    public void updatePaint()
    {
        prepare();
        if(colorFromCache && bitmapCache != null)
        {
            color = bitmapCache.getColor();
        }
        // The glow width is 1.8 times the width, plus 15 when the cache is in mode 1 and plus 6
        // otherwise; width 5 without a cache gives 15.
        outerWidth = width * 1.8F + (bitmapCache != null && bitmapCache.mode == 1 ? 15F : 6F);
        if(bitmapCache != null)
        {
            repeatCount = 1;
        }
        applyPaint();
    }

    @Override
    public Rect drawStroke(Canvas canvas, Path path)
    {
        try {
            int i = 0;
            for(; i < repeatCount; i++)
            {
                canvas.drawPath(path, glowPaint);
            }
            canvas.drawPath(path, strokePaint);
            // The margin covers the core, the blur and 10 more; width 5 gives blurRadius 15 and a
            // margin of 30.
            expandBounds(path, (width + blurRadius) + 10F);
            if(mirrorMode != 1)
            {
                for(int j = 0; j < mirrorMatrices.length; j++)
                {
                    // Each mirror copy sits in its own save/restore pair, so the matrices do not
                    // compound.
                    canvas.save();
                    canvas.concat(mirrorMatrices[j]);
                    for(int k = 0; k < repeatCount; k++)
                
                    {
                        canvas.drawPath(path, glowPaint);
                    }
                    canvas.drawPath(path, strokePaint);
                    canvas.restore();
                }
                finishMirror();
            }
            return dirtyRect;
        }
        catch(Throwable throwable)
        {
            return null;
        }
    }

    @Override
    public void applyPaint()
    {
        glowPaint.setAntiAlias(true);
        glowPaint.setStyle(Paint.Style.STROKE);
        glowPaint.setStrokeCap(Paint.Cap.ROUND);
        glowPaint.setStrokeJoin(Paint.Join.ROUND);
        glowPaint.setColor(color);
        glowPaint.setStrokeWidth(outerWidth);
        // The blur radius follows width, not outerWidth, so a restored outerWidth changes only the
        // glow line's thickness.
        blurRadius = width + 10F;
        glowPaint.setMaskFilter(new BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.NORMAL));
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setColor(0xffffffff);
        strokePaint.setStrokeWidth(width);
    }
}
