/*
 * Renders the colour-panel views off screen and checks their pixels. place lays a view out at an
 * exact size inside a FrameLayout and draws the whole layout into an ARGB bitmap. Each test then
 * converts chosen pixels to HSV and compares them with the scale the view should show. The hue
 * test also moves the cursor with setColor and reads thumbX directly.
 */
package com.daltalor.colorbook.colorpanel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ColorPanelViewsTest {

    /**
     * Measure with EXACTLY specs and layout must both run before draw; without them the view has
     * no size and the bitmap stays blank.
     */
    static Bitmap place(View view, int w, int h) {
        FrameLayout layout = new FrameLayout(view.getContext());
        layout.addView(view, new FrameLayout.LayoutParams(w, h));
        layout.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        layout.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void hueViewDrawsTheHueScale() {
        Context context = RuntimeEnvironment.getApplication();
        ColorPanelHueView view = new ColorPanelHueView(context, null);
        Bitmap bitmap = place(view, 360, 20);
        float[] hsv = new float[3];
        // At width 360 each pixel is one degree of hue, so x = 60, 150, 240 and 330 must read back
        // a hue within 3 of x and full saturation.
        for (int x = 60; x < 360; x += 90) {
            Color.colorToHSV(bitmap.getPixel(x, 10), hsv);
            assertEquals(x, hsv[0], 3);
            assertEquals(1, hsv[1], 0.02);
        }
        view.setColor(new float[] { 180, 1, 1 });
        assertEquals(180, view.thumbX, 1); // onDraw's thumb follows the cursor
    }

    @Test
    public void satLumViewDrawsTheSaturationLightnessScale() {
        Context context = RuntimeEnvironment.getApplication();
        Bitmap bitmap = place(new ColorPanelSatLumFixedView(context, null), 100, 100);
        float[] hsv = new float[3];
        // Corners and edges of the square: top-left near white, top-right saturated and bright,
        // right middle at half value, bottom near black.
        Color.colorToHSV(bitmap.getPixel(10, 10), hsv);
        assertTrue(hsv[1] < 0.15 && hsv[2] > 0.85);
        Color.colorToHSV(bitmap.getPixel(90, 10), hsv);
        assertTrue(hsv[1] > 0.85 && hsv[2] > 0.85);
        Color.colorToHSV(bitmap.getPixel(90, 50), hsv);
        assertEquals(0.5, hsv[2], 0.05);
        Color.colorToHSV(bitmap.getPixel(50, 95), hsv);
        assertTrue(hsv[2] < 0.1);
    }
}
