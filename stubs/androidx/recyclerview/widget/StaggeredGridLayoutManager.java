// Stand-in for AndroidX StaggeredGridLayoutManager (not served here as a jar): a grid of N columns.
package androidx.recyclerview.widget;

public class StaggeredGridLayoutManager extends RecyclerView.LayoutManager {

    public final int spanCount;

    public StaggeredGridLayoutManager(int spanCount) {
        this.spanCount = spanCount;
    }

    @Override
    public int columns(int itemCount) {
        return spanCount;
    }
}
