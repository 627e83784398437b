/*
 * Shows asset paths as thumbnails. Each holder inflates the thumbnail layout and sends image
 * clicks to the activity. Binding tags the image with its position, sizes it to itemWidth by
 * itemHeight, and decodes the asset synchronously inside the bind.
 */
package app.thumbnail;

import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.daltalor.colorbook.contour_picker.CanvasPickerActivity;
import com.daltalor.colorbook.princess.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * The colouring pages to pick from: one thumbnail per asset path, tagged with its index, whose
 * click goes to the activity's onClickContourImage.
 */
public final class CanvasAdapter extends RecyclerView.Adapter {

    public final CanvasPickerActivity activity;
    public ArrayList<String> paths = new ArrayList<String>();
    public int itemWidth;
    public int itemHeight;

    public CanvasAdapter(CanvasPickerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int index) {
        ImageView imageView = ((CanvasHolder) viewHolder).thumbnail;
        // The tag carries the position, so the click handler can tell from the view alone which
        // page was picked.
        imageView.setTag(Integer.valueOf(index));
        imageView.setLayoutParams(new FrameLayout.LayoutParams(itemWidth, itemHeight));
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // try-with-resources closes the stream even when reading fails; a failed open leaves the
        // view showing whatever image it had before.
        try (InputStream in = activity.getAssets().open(paths.get(index))) {
            imageView.setImageBitmap(BitmapFactory.decodeStream(in));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public final int getItemCount() {
        return paths.size();
    }

    @Override
    public final RecyclerView.ViewHolder c(RecyclerView parent) {
        // The layout is inflated without a parent; onBindViewHolder later sets the layout params
        // explicitly.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.coloringpage_thumbnail, null);
        return new CanvasHolder(view);
    }

    public final class CanvasHolder extends RecyclerView.ViewHolder {
        public final ImageView thumbnail;

        public CanvasHolder(View itemView) {
            super(itemView);
            thumbnail = (ImageView) itemView.findViewById(R.id.coloringpage_thumbnail);
            // Each listener forwards the clicked view itself, whose tag holds the position.
            thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.onClickContourImage(v);
                }
            });
        }
    }
}
