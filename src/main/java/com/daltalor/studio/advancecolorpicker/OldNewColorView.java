/*
 * Split swatch comparing oldColor with the colour in hsv. It replaces the base onDraw entirely, so
 * no thumb is drawn. setAlpha and setRandomColor change only how the right half is painted, and
 * each triggers a redraw.
 */
package com.daltalor.studio.advancecolorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.util.AttributeSet;

import colorpicker.ColorPanelView;

/**
 * The colour the picker started from (left half) beside the new one (right half). In random mode
 * the new half shows a rainbow, as kid mode paints with random colours.
 */
public class OldNewColorView extends ColorPanelView {
    /**
     * With null positions, these colours spread evenly across the right half.
     */
    public static final int[] RAINBOW = {Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN,
            Color.BLUE, Color.MAGENTA};

    public int oldColor;
    /**
     * Alpha 0..255 applied to the new colour only; the old half keeps oldColor's own alpha.
     */
    public int alpha = 255;
    public boolean randomColor;

    public OldNewColorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
        invalidate();
    }

    public void setRandomColor(boolean randomColor) {
        this.randomColor = randomColor;
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        canvas.save();
        canvas.clipPath(clipPath);
        // Clears any shader left from the previous frame so the old half is a flat colour.
        paint.setShader(null);
        paint.setColor(oldColor);
        canvas.drawRect(0, 0, width / 2F, height, paint);
        if (randomColor) {
            paint.setShader(new LinearGradient(width / 2F, 0, width, 0, RAINBOW, null,
                    Shader.TileMode.CLAMP));
        }
        // While a shader is set, only this paint colour's alpha takes effect, so the rainbow is
        // also drawn at the chosen alpha.
        paint.setColor(Color.HSVToColor(alpha, hsv));
        canvas.drawRect(width / 2F, 0, width, height, paint);
        canvas.restore();
        canvas.drawPath(borderPath, strokePaint);
    }
}
