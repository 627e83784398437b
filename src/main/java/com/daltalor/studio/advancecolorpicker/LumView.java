/*
 * Reuses the base bar unchanged, pointing it at the HSV value channel, so its gradient runs from
 * black to the colour at full brightness.
 */
package com.daltalor.studio.advancecolorpicker;

import android.content.Context;
import android.util.AttributeSet;

import colorpicker.ColorPanelView;

/**
 * Horizontal lightness bar. hsvIndex 2 selects the value channel of hsv.
 */
public class LumView extends ColorPanelView {
    public LumView(Context context, AttributeSet attrs) {
        super(context, attrs);
        hsvIndex = 2;
    }
}
