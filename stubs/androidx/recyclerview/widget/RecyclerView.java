// Stand-in for AndroidX RecyclerView (not served here as a jar): a small working list that makes a
// holder for every item its adapter gives and lays them out as its layout manager says.
package androidx.recyclerview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public class RecyclerView extends ViewGroup {

    public Adapter adapter;
    public LayoutManager layoutManager;
    public int contentWidth;
    public int contentHeight;
    public float lastX;
    public float lastY;

    public RecyclerView(Context context) {
        super(context);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(Adapter adapter) {
        this.adapter = adapter;
        if (adapter != null) {
            adapter.recyclerView = this;
        }
        populate();
    }

    public Adapter getAdapter() {
        return adapter;
    }

    public void setLayoutManager(LayoutManager layoutManager) {
        this.layoutManager = layoutManager;
        populate();
    }

    /** Makes and binds a holder for every item of the adapter. */
    public void populate() {
        // Unlike AndroidX RecyclerView, which makes holders only for the items on screen and
        // recycles them, this stub rebuilds and binds one holder per item on every call and jumps
        // back to the top, so notifyDataSetChanged loses the scroll position here.
        removeAllViews();
        scrollTo(0, 0);
        if (adapter == null) {
            return;
        }
        int count = adapter.getItemCount();
        for (int i = 0; i < count; i++) {
            ViewHolder holder = adapter.c(this);
            adapter.onBindViewHolder(holder, i);
            addView(holder.itemView);
        }
    }

    public int columns() {
        // With no layout manager this stub still lays items out in one column, whereas AndroidX
        // RecyclerView skips layout until a layout manager is set.
        return layoutManager == null ? 1 : layoutManager.columns(getChildCount());
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int columns = Math.max(1, columns());
        int padX = getPaddingLeft() + getPaddingRight();
        int cellWidth = (MeasureSpec.getSize(widthSpec) - padX) / columns;
        boolean grid = layoutManager instanceof StaggeredGridLayoutManager;
        int rowWidth = 0, rowHeight = 0;
        contentWidth = 0;
        contentHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (grid) {
                child.measure(MeasureSpec.makeMeasureSpec(cellWidth, MeasureSpec.EXACTLY),
                        getChildMeasureSpec(MeasureSpec.UNSPECIFIED, 0, child.getLayoutParams().height));
            } else {
                measureChild(child, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), heightSpec);
            }
            rowWidth += child.getMeasuredWidth();
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
            if ((i + 1) % columns == 0 || i == getChildCount() - 1) {
                contentWidth = Math.max(contentWidth, rowWidth);
                contentHeight += rowHeight;
                rowWidth = 0;
                rowHeight = 0;
            }
        }
        setMeasuredDimension(resolveSize(contentWidth + padX, widthSpec),
                resolveSize(contentHeight + getPaddingTop() + getPaddingBottom(), heightSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int columns = Math.max(1, columns());
        int x = getPaddingLeft(), y = getPaddingTop(), rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
            x += child.getMeasuredWidth();
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
            if ((i + 1) % columns == 0) {
                x = getPaddingLeft();
                y += rowHeight;
                rowHeight = 0;
            }
        }
    }

    // Dragging scrolls the items that do not fit.
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            lastX = event.getX();
            lastY = event.getY();
        }
        // This stub starts a drag after a fixed 20 pixels summed over both axes, where AndroidX
        // RecyclerView uses the touch slop from ViewConfiguration.
        return event.getAction() == MotionEvent.ACTION_MOVE
                && Math.abs(event.getX() - lastX) + Math.abs(event.getY() - lastY) > 20;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int maxX = Math.max(0, contentWidth + getPaddingLeft() + getPaddingRight() - getWidth());
        int maxY = Math.max(0, contentHeight + getPaddingTop() + getPaddingBottom() - getHeight());
        int x = (int) Math.max(0, Math.min(maxX, getScrollX() + lastX - event.getX()));
        int y = (int) Math.max(0, Math.min(maxY, getScrollY() + lastY - event.getY()));
        scrollTo(x, y);
        lastX = event.getX();
        lastY = event.getY();
        return true;
    }

    public abstract static class Adapter {
        public RecyclerView recyclerView;

        public abstract void onBindViewHolder(ViewHolder holder, int position);

        public abstract int getItemCount();

        /** Makes a holder for one item. */
        public abstract ViewHolder c(RecyclerView parent);

        public final void notifyDataSetChanged() {
            if (recyclerView != null) {
                recyclerView.populate();
            }
        }
    }

    public abstract static class ViewHolder {
        public final View itemView;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }

    public abstract static class LayoutManager {
        /** How many items go side by side in one row. */
        public abstract int columns(int itemCount);
    }
}
