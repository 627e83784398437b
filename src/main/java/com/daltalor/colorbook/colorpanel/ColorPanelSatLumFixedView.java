/*
 * Saturation-lightness panel whose measured width and height are exactly the sizes in the parent's
 * measure specs.
 */
package com.daltalor.colorbook.colorpanel;

import android.content.Context;
import android.util.AttributeSet;

import app.panel.SatLumPanelBaseView;

/**
 * A view displaying a saturation-lightness scale with fixed hue.
 */
public class ColorPanelSatLumFixedView extends SatLumPanelBaseView {

    public ColorPanelSatLumFixedView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final int measureWidth(int widthSpec) {
        int specMode = MeasureSpec.getMode(widthSpec);
        int specSize = MeasureSpec.getSize(widthSpec);
        // Every mode, including UNSPECIFIED, returns the spec's raw size, so the view takes
        // exactly the space it is offered.
        return specSize;
    }

    @Override
    public final int measureHeight(int heightSpec) {
        int specMode = MeasureSpec.getMode(heightSpec);
        int specSize = MeasureSpec.getSize(heightSpec);
        return specSize;
    }

}
