/*
 * Draws the line once with the normal paint, then twice more shifted: dark below-right and light
 * above-left. The copies use DST_OVER, so they only show where the canvas under them is still
 * clear or translucent.
 */
package app.brush;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

/**
 * Emboss (96): a raised line in the brush colour, with its shadow below right of it and its light
 * above left.
 */
public final class EmbossBrush extends Brush
{
    public final Paint edgePaint = new Paint();
    public final PorterDuffXfermode under = new PorterDuffXfermode(PorterDuff.Mode.DST_OVER);

    public EmbossBrush()
    {
        styleId = 96;
        maxWidth = 40F;
    }

    @Override
    public final Rect drawStroke(Canvas canvas, Path path)
    {
        // The shift grows with width but is at least one pixel; width 20 gives 4 and width 3 gives
        // 1.
        float shift = Math.max(1F, width / 5);
        canvas.drawPath(path, strokePaint);
        // the edges go under what the stroke has drawn, so a piece's edge never covers the line
        edgePaint.set(strokePaint);
        edgePaint.setXfermode(under);
        edgePaint.setColor(0x80000000);
        canvas.save();
        canvas.translate(shift, shift);
        canvas.drawPath(path, edgePaint);
        edgePaint.setColor(0xc0ffffff);
        // Translating by -2 * shift from the +shift position lands at -shift, which is above-left.
        canvas.translate(-2 * shift, -2 * shift);
        canvas.drawPath(path, edgePaint);
        canvas.restore();
        // The pad adds shift to cover the offset copies; width 20 pads by 10 + 4 + 2 = 16.
        expandBounds(path, width / 2 + shift + 2F);
        return dirtyRect;
    }
}
