/*
 * Holds one ARGB colour, either given directly or built from hue, saturation and value.
 */
package widgets;

import android.graphics.Color;

/**
 * One entry of the painter's colour bar.
 */
public final class ColorItem {
    public int color;

    public ColorItem() {}

    public ColorItem(float hue, float s, float v) {
        // Color.HSVToColor takes a hue from 0 to 360 and s and v from 0 to 1, and returns the
        // colour at full alpha.
        color = Color.HSVToColor(new float[] {hue, s, v});
    }

    public ColorItem(int color) {
        this.color = color;
    }
}
