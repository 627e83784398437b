/*
 * Adapts ColorPanelView's three hooks to abstract methods the panels implement, forwarding the
 * bitmap, content and thumb steps unchanged. colorHsv refers to the array hsv held at
 * construction.
 */
package app.panel;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import colorpicker.ColorPanelView;

/**
 * ColorPanelView under the names the colour-book panels use: colorHsv is hsv, buildPanel,
 * drawPanel and updateCursor are its bitmap, content and thumb steps.
 */
public abstract class ColorPanelBaseView extends ColorPanelView {
    public float[] colorHsv = hsv;
    public int panelWidth;
    public int panelHeight;

    public ColorPanelBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public abstract void buildPanel(int width, int height);

    public abstract void drawPanel(Canvas canvas);

    public abstract void updateCursor();

    @Override
    public void buildHueBitmap(int bitmapWidth, int bitmapHeight) {
        buildPanel(bitmapWidth, bitmapHeight);
    }

    @Override
    public void drawContent(Canvas canvas) {
        drawPanel(canvas);
    }

    @Override
    public void updateThumb() {
        updateCursor();
    }
}
