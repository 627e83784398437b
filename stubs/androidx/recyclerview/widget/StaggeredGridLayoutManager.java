// Stand-in for AndroidX StaggeredGridLayoutManager (not served here as a jar): a grid of N columns, or of N rows.
package androidx.recyclerview.widget;

public class StaggeredGridLayoutManager extends RecyclerView.LayoutManager {

    public static final int VERTICAL = 1;

    public final int spanCount;
    public final int orientation;

    public StaggeredGridLayoutManager(int spanCount, int orientation) {
        this.spanCount = spanCount;
        this.orientation = orientation;
    }

    @Override
    public int columns(int itemCount) {
        // In horizontal mode this stub fills each row in turn, unlike AndroidX, which spreads
        // consecutive items across the rows.
        return orientation == VERTICAL ? spanCount : (itemCount + spanCount - 1) / spanCount;
    }
}
