/*
 * Grid screen that lists the saved paintings as thumbnails, followed by a fixed set of other-app
 * entries, and shows a banner ad. onCreate sets up the layout, the ImageManager and the ad. Each
 * onResume frees the previous entries' bitmaps and reloads the list. It then sizes the thumbnails
 * from the screen width and a style's column count and padding, publishes that size in GridConfig
 * and binds a fresh ThumbnailAdapter. A thumbnail tap is routed by its position tag: a painting
 * opens GalleryActivity at that index, and a later position opens the app picked from
 * extraItemIds.
 */
package app.gallery;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import m2.e;
import ads.AdViewHost;
import grid.GridConfig;
import app.image.ImageManager;

import com.daltalor.colorbook.princess.R;
import com.google.android.gms.ads.AdView;

import ads.AdConfig;
import ads.MarketUtils;
import model.PaintingEntry;

import java.util.ArrayList;

public class PickerActivity extends Activity {

    public TextView titleView;
    public View noImagesView;
    public RecyclerView recyclerView;
    public int thumbnailWidth;
    public int thumbnailHeight;
    public int columnCount;
    /**
     * Clamped on resume to the last painting index, so it is -1 when the list is empty.
     */
    public int selectedIndex;
    public ImageManager store;
    public ArrayList<PaintingEntry> paintings = new ArrayList<PaintingEntry>();
    public ThumbnailAdapter adapter;

    /**
     * Reads the Integer position that ThumbnailAdapter tags onto each thumbnail image, so the
     * clicked view must be that tagged view.
     */
    public void onClickThumbnail(View view) {

        int index = (Integer) view.getTag();
        if (index < paintings.size()) {
            openGallery(index);
        } else {
            // entries past the paintings open another app
            int extraIndex = index - paintings.size();
            // Example: with 4 paintings, tag 6 maps to extraItemIds[2].
            int appId = PickerActivity.extraItemIds[extraIndex];
            AdConfig adConfig = new AdConfig();
            adConfig.openApp(this, appId);
        }
    }

    /**
     * Called when the activity is first created.
     *
     * @param savedInstanceState If the activity is being re-initialized after
     *                           previously being shut down then this Bundle contains the data it most
     *                           recently supplied in onSaveInstanceState(Bundle). Note: Otherwise it is
     *                           null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // compareTo returning 0 means the market name equals this exact string; only then is the
        // window made fullscreen.
        if( MarketUtils.getMarketName(this).compareTo("GOOGLE_MARKET") == 0 ) {
            getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN );
        }

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);

        setContentView(R.layout.drawing_thumbnail);

        noImagesView = findViewById(R.id.no_images);
        titleView = (TextView) findViewById(R.id.thumbnail_view_title);

        boolean isPick = Intent.ACTION_PICK.equals(this.getIntent().getAction());

        this.store = new ImageManager(this);
        RelativeLayout adsContainer = findViewById(R.id.gallery_ads_container);
        AdViewHost mAdView = (AdView) findViewById(R.id.ad);
        e.a_2 builder = new e.a_2();
        e listener = new e(builder);
        // The banner ad loads once, when the activity is created, not on each resume.
        mAdView.loadAd(listener);
    }


    @Override
    public final void onDestroy() {
        super.onDestroy();

        // free the bitmaps held by the entries and drop the references
        //
        for (PaintingEntry entry : paintings) {
            if( entry.bitmap != null && !entry.bitmap.isRecycled() ){
                entry.bitmap.recycle();
                entry.bitmap = null;
            }
        }

        // Released only after the entries' bitmaps are freed, and then every reference is dropped.
        this.store.release();
        this.store = null;
        this.paintings = null;
        this.adapter = null;

        System.gc();
    }

    @Override
    public final void onResume() {
        super.onResume();

        final Resources rez = getResources();

        Drawable errorThumbnail = rez.getDrawable(R.drawable.frame_gallery_preview_album_mask);
        Drawable defaultThumbnail = rez.getDrawable(android.R.drawable.gallery_thumb);

        // Hidden first, and shown again below only when the reloaded list is empty.
        noImagesView.setVisibility(View.GONE);

        // free the bitmaps of the previous listing
        //
        for (PaintingEntry entry : paintings) {
            if( entry.bitmap != null && !entry.bitmap.isRecycled() ){
                entry.bitmap.recycle();
                entry.bitmap = null;
            }
        }

        paintings.clear();
        this.store.listPaintings(paintings);

        int count = paintings.size();
        String countText = " Painting";
        // Example: 3 paintings give "3 Painting"; the word is not pluralized.
        titleView.setText( count + countText);

        recyclerView = (RecyclerView) findViewById(R.id.albums);

        int gapX = 5;
        int gapY = 5;

        // The default of 5 is replaced: the horizontal gap is the list's left padding.
        gapX = recyclerView.getPaddingLeft();

        TypedArray ta = obtainStyledAttributes(R.style.PaintingThumbnailGallery,
                new int[]{android.R.attr.numColumns, android.R.attr.padding});
        // Column count and vertical gap come from the PaintingThumbnailGallery style, defaulting
        // to 3 and 5 px when the style lacks them.
        int colCount = ta.getInt(0, 3);
        columnCount = colCount;

        gapY = ta.getDimensionPixelSize(1, 5);
        // A TypedArray has to be recycled after use.
        ta.recycle();

        int deviceWidth = getResources().getDisplayMetrics().widthPixels;
        // For example, with a width of 1080, 3 columns and a gap of 10: (1080 - 4*10) / 3 = 346
        // px.
        int thumbWidth = (deviceWidth - (colCount + 1) * gapX) / colCount;

        // GridConfig fields are static, so any other code reading them sees the sizes chosen on
        // the latest resume.
        GridConfig.columnCount = colCount;
        GridConfig.itemWidth = thumbWidth;

        thumbnailWidth = thumbWidth;
        // thumbnails are square unless the grid config asks for its ratio
        thumbnailHeight = !GridConfig.square ? (int) (thumbWidth * GridConfig.aspectRatio) : thumbWidth;

        GridConfig.columnCount = columnCount;
        // Vertical staggered grid with columnCount spans.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(columnCount, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        // A new adapter on each resume, wired to the freshly loaded list and sizes.
        adapter = new ThumbnailAdapter();

        adapter.store = this.store;
        // These app ids are shown after the paintings.
        adapter.appIds = extraItemIds;
        adapter.paintings = paintings;
        adapter.itemWidth = thumbnailWidth;
        adapter.itemHeight = thumbnailHeight;

        recyclerView.setAdapter(adapter);

        int paintingSize = adapter.paintings.size();
        if (paintingSize == 0) {
            noImagesView.setVisibility(View.VISIBLE);
        }
        // Example: 0 paintings give -1, and 5 paintings with selectedIndex 7 give 4.
        selectedIndex = Math.min(paintingSize - 1, selectedIndex);

    }

    /**
     * Nine app ids, shown in this order after the paintings. onClickThumbnail and ThumbnailAdapter
     * index into this array by the offset past the painting count.
     */
    public static final int[] extraItemIds = {111, 100, 103, 101, 108, 109, 106, 114, 123};

    @Override
    public final void onStart() {
        super.onStart();
    }

    @Override
    public final void onStop() {
        Log.i("GalleryPicker", "onStop");
        super.onStop();
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    /**
     * paint_index is the extra that GalleryActivity reads as its starting index. This activity
     * stays on the back stack.
     */
    public void openGallery(int index) {
        Intent intent = new Intent();
        intent.setClass(this, GalleryActivity.class);
        intent.putExtra("paint_index", index);
        startActivity(intent);
    }

    @Override
    public final void onBackPressed() {
        super.onBackPressed();
    }
}
