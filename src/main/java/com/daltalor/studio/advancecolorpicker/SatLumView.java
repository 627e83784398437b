/*
 * Two-dimensional picker over saturation and value at a fixed hue: x maps to saturation 0..1 and y
 * to value 1..0. Drawing, thumb placement and touch mapping are overridden together and must stay
 * in step when one of them changes. Its height comes from screenHeight unless the layout fixes it.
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
 * Saturation (left to right) and lightness (top to bottom, bright to dark) square at the current
 * hue.
 */
public class SatLumView extends ColorPanelView {
    /**
     * Must be set before measuring; at 0, any height that is not exact measures as 0.
     */
    public int screenHeight;

    public SatLumView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onMeasure(int widthSpec, int heightSpec) {
        setMeasuredDimension(measureWidth(widthSpec), measureHeight(heightSpec));
    }

    public int measureWidth(int widthSpec) {
        return MeasureSpec.getSize(widthSpec);
    }

    /**
     * An exact height is taken as given; otherwise a third of the screen, within the space given.
     */
    public int measureHeight(int heightSpec) {
        int specMode = MeasureSpec.getMode(heightSpec);
        int specSize = MeasureSpec.getSize(heightSpec);
        if (specMode == MeasureSpec.EXACTLY) {
            return specSize;
        }
        // E.g. screenHeight 1800 gives 600. Under AT_MOST that is capped to the space offered;
        // when unspecified it is taken as is.
        return specMode == MeasureSpec.AT_MOST ? Math.min(specSize, screenHeight / 3) : screenHeight / 3;
    }

    @Override
    public void drawContent(Canvas canvas) {
        // Pure hue at full saturation and value, so the square depends only on hsv[0].
        float[] hue = {hsv[0], 1, 1};
        canvas.save();
        canvas.clipPath(clipPath);
        paint.setShader(new LinearGradient(0, 0, width, 0, Color.WHITE, Color.HSVToColor(hue),
                Shader.TileMode.CLAMP));
        canvas.drawRect(panelRect, paint);
        // A second pass over the white-to-hue fill darkens towards black at the bottom, showing
        // value falling from 1 to 0.
        paint.setShader(new LinearGradient(0, 0, 0, height, Color.TRANSPARENT, Color.BLACK,
                Shader.TileMode.CLAMP));
        canvas.drawRect(panelRect, paint);
        canvas.restore();
    }

    @Override
    public void updateThumb() {
        // Inverse of pickColor with value 1 at the top, e.g. value 0.25 puts the thumb three
        // quarters of the way down.
        thumbX = width * hsv[1];
        thumbY = height * (1 - hsv[2]);
    }

    @Override
    public void pickColor(float x, float y, float[] outHsv) {
        hsv[1] = Math.max(0F, Math.min(1F, x / width));
        // y is flipped so the top edge is value 1; touches outside the view are clamped.
        hsv[2] = Math.max(0F, Math.min(1F, 1 - y / height));
        System.arraycopy(hsv, 0, outHsv, 0, 3);
    }
}
