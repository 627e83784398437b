/*
 * RecyclerView adapter for the picker grid; PickerActivity fills its public fields before
 * attaching it. Each bound cell tags its image with the position, which
 * PickerActivity.onClickThumbnail reads to route taps, and sizes it to itemWidth by itemHeight.
 * Painting cells load a thumbnail from store, and app cells load an icon from AdConfig.
 */
package app.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.image.ImageManager;

import com.daltalor.colorbook.princess.R;

import ads.AdConfig;
import model.PaintingEntry;

import java.util.ArrayList;

/**
 * Positions below paintings.size() show saved painting thumbnails. Later positions index into
 * appIds, so the item count is the sum of both.
 */
public final class ThumbnailAdapter extends RecyclerView.Adapter {

    public ArrayList<PaintingEntry> paintings;
    /**
     * Starts empty so getItemCount works even when no app ids are assigned.
     */
    public int[] appIds = new int[0];
    public ImageManager store;
    public int itemWidth;
    public int itemHeight;

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int thumbIndex)
    {
        ThumbnailHolder holder = (ThumbnailHolder) viewHolder;

        int width = itemWidth;
        int height = itemHeight;

        Integer index = Integer.valueOf(thumbIndex);

        ImageView imageView = holder.thumbnail;
        // The tag is set before anything can throw, so a cell whose image fails to load still
        // routes its click.
        imageView.setTag(index);
        try {
            if (thumbIndex < paintings.size()) {
                // this is a painting thumbnail
                //
                imageView.setLayoutParams(new FrameLayout.LayoutParams(width, height));
                // CENTER_CROP fills the whole cell, cutting off whatever does not fit the cell's
                // ratio.
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setPadding(4, 4, 4, 4);

                PaintingEntry entry = paintings.get(thumbIndex);
                Bitmap bitmap = store.loadThumbnail(entry.name);
                if (bitmap != null) {
                    imageView.setImageBitmap(bitmap);
                } else {
                    // a recycled cell must not keep the previous item's image
                    imageView.setImageDrawable(null);
                }
            } else {
                // entries past the paintings show other apps
                imageView.setLayoutParams(new FrameLayout.LayoutParams(width, height));
                // CENTER_INSIDE with wide padding keeps the whole icon visible and smaller than a
                // painting.
                imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                imageView.setPadding(40, 40, 40, 40);
                // For example, with 5 paintings, position 7 uses appIds[2].
                int extraIndex = thumbIndex - paintings.size();
                int appId = appIds[extraIndex];
                int drawableId = new AdConfig().getAppIcon(appId);
                imageView.setImageResource(drawableId);

            }
        }
        catch (Exception | Error e){
            // Any failure, including Errors such as OutOfMemoryError, is only logged, and the cell
            // keeps whatever image it had.
            e.printStackTrace();
        }

    }

    @Override
    public final int getItemCount()
    {
        // Example: 5 paintings and 9 app ids give 14 cells.
        return paintings.size() + appIds.length;
    }

    @Override
    public final RecyclerView.ViewHolder c(RecyclerView parent)
    {
        // Inflates the thumbnail layout without a parent and wraps it in a new ThumbnailHolder.
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        FrameLayout view = (FrameLayout) inflater.inflate(R.layout.coloringpage_thumbnail, null);
        return new ThumbnailHolder(view);
    }

    public static final class ThumbnailHolder extends RecyclerView.ViewHolder {
        public final ImageView thumbnail;

        public ThumbnailHolder(FrameLayout itemView) {
            super(itemView);

            // Looked up once per holder, so binding does not search the view tree again.
            thumbnail = (ImageView) itemView.findViewById(R.id.coloringpage_thumbnail);
        }
    }

}
