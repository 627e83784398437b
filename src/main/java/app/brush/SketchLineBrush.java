/*
 * Draws each path four times, shifted by the offset pairs scaled by width, with a thin
 * semi-transparent paint, so where lines overlap they build up.
 */
package app.brush;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;

/**
 * Sketch Line (64): a pencil-like bundle of thin lines, each a little off the stroke.
 */
public final class SketchLineBrush extends Brush
{
    // each line's offset, x then y, in brush widths
    public static final float[] offsets = { 0F, 0F, 0.25F, -0.15F, -0.2F, 0.25F, 0.1F, 0.3F };

    public SketchLineBrush()
    {
        styleId = 64;
        maxWidth = 30F;
    }

    @Override
    public final void applyPaint()
    {
        prepare();
        // Each line is an eighth of the width and at least 1 pixel; width 24 gives 3.
        strokePaint.setStrokeWidth(Math.max(1F, width / 8));
        strokePaint.setAlpha(0xa0);
    }

    @Override
    public final Rect drawStroke(Canvas canvas, Path path)
    {
        // The loop steps by two over the x,y pairs, giving four lines.
        for (int i = 0; i < offsets.length; i += 2)
        {
            canvas.save();
            canvas.translate(offsets[i] * width, offsets[i + 1] * width);
            canvas.drawPath(path, strokePaint);
            canvas.restore();
        }
        // The largest offset is 0.3 widths, which the pad of half a width plus 2 covers.
        expandBounds(path, width / 2 + 2F);
        return dirtyRect;
    }
}
