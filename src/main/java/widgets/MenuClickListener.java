/*
 * Starts the action for a tapped popup entry: the brush picker loaded with the current brush, the
 * colour picker for the background, or the new-canvas confirmation. Any other position does
 * nothing.
 */
package widgets;

import android.content.DialogInterface;
import android.content.Intent;

import com.daltalor.studio.advancecolorpicker.ColorPickerActivity;
import com.daltalor.studio.paintorcore.paintor.Paintor;

/**
 * Items of R.array.popup_menu: 0 the brush picker (as Paintor's options item 60 opens it),
 * 1 the background colour picker, 2 clearing the page.
 */
public final class MenuClickListener implements DialogInterface.OnClickListener {
    public final Paintor paintor;

    public MenuClickListener(Paintor paintor) {
        this.paintor = paintor;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent();
        // Nothing here sets the intent's class, so its target comes only from addExtrasToIntent;
        // the result returns under request code 100.
        if (which == 0) {
            paintor.addExtrasToIntent(intent);
            intent.putExtra("Brush Style", paintor.brushStyle);
            intent.putExtra("Brush Color", paintor.brushColor);
            intent.putExtra("Brush Size", paintor.brushSize);
            // Kid mode is sent as a flag that is true only for brush mode 6.
            intent.putExtra("Brush Kid Mode", paintor.brushMode == 6);
            intent.putExtra("Brush Pressure", paintor.brushAlpha);
            intent.putExtra("Brush Flow", paintor.brushFlow);
            intent.putExtra("Paint Scale", paintor.paintScale);
            paintor.startActivityForResult(intent, 100);
        } else if (which == 1) {
            intent.setClass(paintor, ColorPickerActivity.class);
            // for_brush set to false marks this pick as the background colour; its result returns
            // under request code 300.
            intent.putExtra("for_brush", false);
            intent.putExtra("current_color", paintor.backgroundColor);
            paintor.startActivityForResult(intent, 300);
        } else if (which == 2) {
            paintor.confirmNewCanvas();
        }
    }
}
