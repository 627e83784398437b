// Stand-in for AndroidX LinearLayoutManager (not served here as a jar): items in one row or one column.
package androidx.recyclerview.widget;

import android.content.Context;

public class LinearLayoutManager extends RecyclerView.LayoutManager {

    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    public int orientation = VERTICAL;

    public LinearLayoutManager(Context context) {
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    /**
     * Only counts columns here; the AndroidX class also lays out and scrolls children.
     */
    @Override
    public int columns(int itemCount) {
        return orientation == HORIZONTAL ? itemCount : 1;
    }
}
