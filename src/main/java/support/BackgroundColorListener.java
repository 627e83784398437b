/*
 * Takes a picked colour name, with which indexing colors, and makes it the background. The colour
 * is stored and saved in preferences, any background image is dropped, and the painting is cleared
 * onto the new colour and redrawn.
 */
package support;

import android.content.DialogInterface;
import android.graphics.Color;

import com.daltalor.studio.paintorcore.paintor.Paintor;

/**
 * Background colour list of the painter's options menu ("White", "Black"): the picked colour
 * becomes the background and the painting starts over on it, as after the colour picker.
 */
public final class BackgroundColorListener implements DialogInterface.OnClickListener {
    public final Paintor paintor;
    public final CharSequence[] colors;

    public BackgroundColorListener(Paintor paintor, CharSequence[] colors) {
        this.paintor = paintor;
        this.colors = colors;
    }

    /**
     * Color.parseColor throws IllegalArgumentException for a name it does not know, before
     * anything is changed or saved.
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Color.parseColor knows the names "white" and "black" in any case.
        paintor.backgroundColor = Color.parseColor(colors[which].toString());
        paintor.savePreferences();
        paintor.painting.setBackgroundImage(null);
        paintor.painting.backgroundColor = paintor.backgroundColor;
        paintor.painting.clear();
        paintor.paintView.redrawRegion(null);
    }
}
