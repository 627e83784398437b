/*
 * Extends the glow brush for styles 129 and 130. It caps the pen at width 4 and, for 129, dashes
 * both the glow and the core paint into beads.
 */
package app.brush;

import android.graphics.DashPathEffect;

/**
 * The neon brushes beside Neon (53): Neon Necklace (129), glowing beads along the stroke, and Neon
 * Pen (130), a thin neon line.
 */
public final class NeonBrush extends GlowBrush
{
    public NeonBrush(int style)
    {
        super(style);
        styleId = style;
        if (style == 130)
        {
            maxWidth = 4F;
        }
    }

    @Override
    public final void applyPaint()
    {
        // super.applyPaint rebuilds the paints first, so the dash effect has to be set after it or
        // it would be wiped.
        super.applyPaint();
        if (styleId == 129)
        {
            // dashes of no length with round caps, a halo apart, are the beads
            DashPathEffect beads = new DashPathEffect(new float[] { 0F, outerWidth }, 0F);
            glowPaint.setPathEffect(beads);
            strokePaint.setPathEffect(beads);
        }
    }
}
