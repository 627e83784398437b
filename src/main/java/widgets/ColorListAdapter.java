/*
 * Shows the colour list in a RecyclerView: each row is inflated from R.layout.color_icon, and
 * binding hands its view the ColorItem at that position.
 */
package widgets;

import android.view.LayoutInflater;

import androidx.recyclerview.widget.RecyclerView;

import com.daltalor.colorbook.paintor.ColorRoundIconImageView;
import com.daltalor.colorbook.princess.R;

import java.util.ArrayList;

/**
 * The colour bar: one round colour icon per item; its layout sends a tap to the activity's
 * onClickColorIcon.
 */
public final class ColorListAdapter extends RecyclerView.Adapter {
    /**
     * Must be set before the adapter is asked for its count; the views keep references to these
     * same ColorItem objects.
     */
    public ArrayList<ColorItem> colors;

    /**
     * The layout's root must be a ColorRoundIconImageView, or the cast below fails.
     */
    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((ColorRoundIconImageView) holder.itemView).iconColor = colors.get(position);
    }

    @Override
    public final int getItemCount() {
        return colors.size();
    }

    @Override
    public final RecyclerView.ViewHolder c(RecyclerView parent) {
        return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.color_icon, parent, false)) {};
    }
}
