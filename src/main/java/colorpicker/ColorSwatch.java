/*
 * Pairs an ARGB colour with the rectangle it is drawn in; bounds starts empty.
 */
package colorpicker;

import android.graphics.RectF;

/**
 * One colour of the picker's history; HistoryColorView places it at bounds.
 */
public class ColorSwatch {
    public int color;
    public RectF bounds = new RectF();

    public ColorSwatch(int color) {
        this.color = color;
    }
}
