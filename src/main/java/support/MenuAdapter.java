/*
 * Holds the toolbar's icon resource ids in display order, looked up by position.
 */
package support;

import android.app.Activity;

import com.daltalor.colorbook.princess.R;

/**
 * The painter's tool icons; each icon's id is also the tool id that onToolSelected handles.
 */
public final class MenuAdapter {
    /**
     * Only this order ties a position to a tool, so reordering changes what each position gives;
     * getItem throws outside positions 0 to 11.
     */
    public final int[] icons = {
            R.drawable.btn_new,
            R.drawable.btn_brush,
            R.drawable.btn_color_bar,
            R.drawable.btn_magic_wand,
            R.drawable.btn_color,
            R.drawable.btn_eyedropper,
            R.drawable.btn_undo,
            R.drawable.btn_redo,
            R.drawable.btn_zoom,
            R.drawable.btn_movie,
            R.drawable.btn_save,
            R.drawable.btn_share
    };

    public final Activity activity;

    public MenuAdapter(Activity activity) {
        this.activity = activity;
    }

    public final Object getItem(int position) {
        return icons[position];
    }
}
