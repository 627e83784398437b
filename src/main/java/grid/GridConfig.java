/*
 * Static settings, so every caller sees the same values; getCellWidth fills itemWidth lazily.
 */
package grid;

import android.app.Activity;

/**
 * Thumbnail grid settings shared by the pickers and ImageManager's thumbnail writer.
 */
public final class GridConfig {
    public static boolean square = true;
    public static float aspectRatio = 1.0f;
    public static int columnCount = 3;
    public static int itemWidth;

    /**
     * The grid's item width; before any grid has set it, the screen width split into columnCount.
     */
    public static int getCellWidth(Activity activity) {
        // Computed only while itemWidth is unset, e.g. 1080 px over 3 columns gives 360. Later
        // calls return that value even if columnCount changes.
        if (itemWidth <= 0) {
            itemWidth = activity.getResources().getDisplayMetrics().widthPixels / columnCount;
        }
        return itemWidth;
    }
}
