/*
 * Reuses the base bar on the saturation channel, so it shades from grey at the current value to
 * the fully saturated colour.
 */
package com.daltalor.studio.advancecolorpicker;

import android.content.Context;
import android.util.AttributeSet;

import colorpicker.ColorPanelView;

/**
 * Horizontal saturation bar. hsvIndex 1 selects the saturation channel of hsv.
 */
public class SatView extends ColorPanelView {
    public SatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        hsvIndex = 1;
    }
}
