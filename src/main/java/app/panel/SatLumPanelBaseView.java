/*
 * Exposes the picker's SatLumView under the colour-book package, adding only the layout-inflation
 * constructor.
 */
package app.panel;

import android.content.Context;
import android.util.AttributeSet;

import com.daltalor.studio.advancecolorpicker.SatLumView;

/**
 * The colour-book saturation/lightness panel is the picker's SatLumView.
 */
public class SatLumPanelBaseView extends SatLumView {
    public SatLumPanelBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
