/*
 * Builds the brush panel's parallel lists of style ids and icons and makes one image view per
 * position. The fill and the eraser always take positions 0 and 1, and the pattern styles from
 * PatternManager follow from position 2, so 3 pattern styles give arrays of 5.
 */
package widgets;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.daltalor.colorbook.princess.R;

import app.pattern.PatternManager;

/**
 * The brush panel: the fill (144), the eraser (112) and the pattern brushes. Each view has id
 * 20000 and shows the brush's demo drawable.
 */
public final class BrushAdapter {
    public final Activity activity;
    public final int[] items;
    public final int[] icons;

    public BrushAdapter(Activity activity) {
        this.activity = activity;
        PatternManager.BrushStyle[] styles = new PatternManager(activity).brushStyles;
        items = new int[styles.length + 2];
        icons = new int[styles.length + 2];
        items[0] = 144;
        icons[0] = R.drawable.brush_demo_color;
        items[1] = 112;
        icons[1] = R.drawable.brush_demo_eraser;
        for (int i = 0; i < styles.length; i++) {
            items[i + 2] = styles[i].styleId;
            icons[i + 2] = styles[i].drawableResId;
        }
    }

    public final Object getItem(int position) {
        return items[position];
    }

    public final View getView(int position, View convertView, ViewGroup parent) {
        // convertView is never reused; every view gets the same id 20000 and 8 pixels of padding,
        // not scaled by density.
        ImageView view = new ImageView(activity);
        view.setId(20000);
        view.setPadding(8, 8, 8, 8);
        view.setImageResource(icons[position]);
        return view;
    }
}
