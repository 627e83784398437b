/*
 * Hue strip of the color picker. buildHueBitmap paints columns that sweep hue across the width at
 * full saturation and value. pickColor turns a touch x back into a hue in slot hsvIndex (0) and
 * copies all three values out. setColor takes the shared color and moves the thumb through
 * updateThumb.
 */
package com.daltalor.studio.advancecolorpicker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;

import colorpicker.ColorPanelView;

public class HueView extends ColorPanelView {
    public Bitmap hueBitmap;

    public HueView(Context context, AttributeSet attrs) {
        super(context, attrs);
        hsvIndex = 0;
    }

    @Override
    public final void buildHueBitmap(int bitmapWidth, int bitmapHeight) {
        width = bitmapWidth;
        height = bitmapHeight;

        int[] pixels = new int[bitmapWidth * bitmapHeight];
        float[] pixelHsv = new float[3];
        pixelHsv[2] = 1.0F;
        for (int i = 0; i < bitmapHeight; i++)
        {
            pixelHsv[1] = 1.0F;

            int j = i * bitmapWidth;
            for (int k = 0; k < bitmapWidth; k++)
            {
                // Each column's hue is k * 360 / width: width 360 gives hue 90 at column 90. Every
                // row is the same.
                pixelHsv[0] = (k * 360.0F / bitmapWidth);
                pixels[(j + k)] = Color.HSVToColor(pixelHsv);
            }
        }
        hueBitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    @Override
    public final void drawContent(Canvas canvas) {
        canvas.save();
        canvas.clipPath(clipPath);
        if (hueBitmap != null)
            canvas.drawBitmap(hueBitmap, 0.0F, 0.0F, null);
        canvas.restore();
    }

    @Override
    public final void pickColor(float x, float y, float[] outHsv) {
        float clampedX;
        if (x > width) {
            clampedX = width;
        } else {
            clampedX = x;
            if (x < 0.0F)
                clampedX = 0.0F;
        }
        // x is clamped to 0..width and scaled by 359: width 400 and x = 200 give hue 179.5.
        hsv[hsvIndex] = (clampedX * 359.0F / width);
        outHsv[0] = hsv[0];
        outHsv[1] = hsv[1];
        outHsv[2] = hsv[2];
    }

    public final void release() {
        paint = null;
        strokePaint = null;
        thumbPaint = null;
        borderPath = null;
        hsv = null;
        hueBitmap.recycle();
        hueBitmap = null;
    }

    @Override
    public final void updateThumb()
    {
        // Maps back over 360: hue 180 on width 400 puts the thumb at x 200, at mid height.
        thumbX = (width * hsv[hsvIndex] / 360.0F);
        thumbY = (height * 0.5F);
    }

    @Override
    public void setColor(float[] color) {
        // color gets the pure hue at full saturation and value; hsv then takes the full incoming
        // color for the thumb.
        hsv[0] = color[0];
        hsv[1] = 1.0F;
        hsv[2] = 1.0F;
        this.color = Color.HSVToColor(hsv);

        hsv[0] = color[0];
        hsv[1] = color[1];
        hsv[2] = color[2];
        updateThumb();
        invalidate();
    }
}
