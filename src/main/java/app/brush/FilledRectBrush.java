/*
 * Draws the same quads as the oriented rectangle brush but filled instead of outlined: each paint
 * refresh runs the parent's setup and then switches strokePaint to FILL.
 */
package app.brush;

import android.graphics.Paint;

public final class FilledRectBrush extends OrientedRectBrush
{
    public FilledRectBrush()
    {
        init();
    }

    @Override
    public final void init()
    {
      super.init();
      styleId =  0x109;
    }


    @Override
    public final void updatePaint()
    {
        super.updatePaint();
        strokePaint.setStyle(Paint.Style.FILL);
    }

    @Override
    public final void applyPaint()
    {
        super.applyPaint();
        strokePaint.setStyle(Paint.Style.FILL);
    }
}
