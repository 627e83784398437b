/*
 * Pager over the saved paintings that starts at the index passed in the paint_index extra.
 * onCreate builds the views and the bottom menu. Each onResume reloads the painting list from
 * ImageManager into the list that PaintingAdapter shares, and onPause recycles any bitmaps held by
 * the entries. A menu tap copies the gallery's selected position into currentIndex and then does
 * one of three things: it deletes the painting through DeleteListener, which reads that field and
 * the shared list; it shares the painting's PNG; or it hands the painting's name to Paintor for
 * editing or replay. Tapping a painting toggles the top and menu bars, and the top bar title shows
 * the 1-based position and the count.
 */
package app.gallery;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import app.image.ImageManager;

import com.daltalor.colorbook.princess.R;
import com.daltalor.studio.paintorcore.gallery.DrawingGallery;
import com.daltalor.studio.paintorcore.paintor.Paintor;

import ads.MarketUtils;
import model.PaintingEntry;

import java.io.File;
import java.util.ArrayList;

public class GalleryActivity extends Activity {

    /**
     * Filled by store on each resume. The same list object is handed to PaintingAdapter, so a
     * removal made in DeleteListener shows up in the adapter without copying.
     */
    public ArrayList<PaintingEntry> paintings = new ArrayList<PaintingEntry>();

    public PaintingAdapter adapter;

    public DrawingGallery gallery;
    public GridView menuButtons;

    public View topBar;
    public View menuBar;

    public MenuAdapter menuAdapter;
    public ImageManager store;

    /**
     * Index of the painting being acted on. It is seeded from the paint_index extra, restored as
     * the selection on resume, and overwritten by each menu tap before the chosen action runs.
     * DeleteListener removes the entry at this index.
     */
    public int currentIndex;

    /**
     * Called when the activity is first created.
     *
     * @param savedInstanceState If the activity is being re-initialized after
     *                           previously being shut down then this Bundle contains the data it most
     *                           recently supplied in onSaveInstanceState(Bundle). Note: Otherwise it is
     *                           null.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Has to run before setContentView, because requesting a window feature after the content
        // is set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        boolean isGooglePlay = MarketUtils.isPlayStoreBuild(this);
        // The window is made fullscreen only when MarketUtils.isPlayStoreBuild reports false;
        // otherwise the status bar stays.
        if(!isGooglePlay) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);

        setContentView(R.layout.drawing_gallery);

        gallery = (DrawingGallery) findViewById(R.id.drawing_gallery);
        gallery.flingListener = this;

        adapter = new PaintingAdapter(this);

        DisplayMetrics dm = new DisplayMetrics();
        dm = getApplicationContext().getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;

        int deviceWidth = getResources().getDisplayMetrics().widthPixels;

        // ////////////Get the Density Of the
        // sreen//////////////////////////////////////

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        float density = metrics.scaledDensity;

        // The branch is picked by the larger of screen height and width, so a 1080x1920 portrait
        // screen takes the wide-spacing path (1920 > 1500).
        if (Math.max(screenHeight, deviceWidth) > 1500) {
            // Integer division. For example, a width of 1600 gives 1600/4/2 + 20 = 220
            // px spacing.
            gallery.setSpacing(deviceWidth / 4 / 2 + 20);
        } else {
            // Smaller screens scale a 40-unit gap by scaledDensity: at 2.0 this gives 80 px,
            // truncated by the int cast.
            gallery.setSpacing((int) (40 * density));
        }

        Intent intent = getIntent();
        // Defaults to 0 when the extra is absent.
        currentIndex = intent.getIntExtra("paint_index", 0);

        topBar = findViewById(R.id.gallery_view_topbar);
        menuBar = findViewById(R.id.gallery_menu_bar);

        // Shows both bars right away. The title count is 0 at this point because paintings is
        // filled only in onResume.
        setControlsVisible(true);

        menuButtons = (GridView) findViewById(R.id.painting_menu_bar_buttons);
        menuAdapter = new MenuAdapter(this);
        // Actions are chosen by the drawable id that MenuAdapter.getItem returns, not by position.
        // Icons can therefore be reordered without breaking actions, as long as the labels array
        // moves with them.
        menuButtons.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int actionId;

                actionId = (Integer) menuAdapter.getItem(position);

                int index = gallery.getSelectedItemPosition();
                // -1 means the gallery has no selected item, for example when the list is empty,
                // so there is no painting for any action to target.
                if (index == -1) {
                    return;
                }
                // Stored before the dialog is shown, because DeleteListener has no index of its
                // own and reads this field when the positive button is pressed.
                currentIndex = index;

                if (actionId == R.drawable.gallery_delete) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(GalleryActivity.this);
                    builder.setTitle(R.string.gallery_delete_title);
                    // The dialog is cancelable, so back dismisses it without deleting; only the
                    // positive button runs DeleteListener.
                    builder.setMessage(R.string.gallery_delete_msg)
                            .setCancelable(true)
                            .setPositiveButton(R.string.gallery_delete_yes, new DeleteListener(GalleryActivity.this))
                            .setNegativeButton(R.string.gallery_delete_no, new CancelListener());
                    builder.create().show();
                } else if (actionId == R.drawable.gallery_edit) {
                    // Edit mode; openPaint also finishes this activity.
                    openPaint(index, true);
                } else if (actionId == R.drawable.gallery_replay) {
                    // Same as edit but in replay mode.
                    openPaint(index, false);
                } else if (actionId == R.drawable.paint_icon_share) {
                    // throttles share actions to one per 3 seconds
                    long curTime = System.currentTimeMillis();
                    final long throttleInMillis = 3000;
                    // Example: a share at 10,000 ms sets lastShareTime. A tap at 12,000 ms is only
                    // 2,000 ms later and is dropped silently, while a tap at 13,000 ms goes
                    // through. The first tap passes because lastShareTime starts at 0 in onCreate.
                    if (curTime - lastShareTime >= throttleInMillis) {
                        // Updated before the share is built, so a share that throws below still
                        // blocks further shares for 3 seconds.
                        lastShareTime = curTime;

                        String fileName = paintings.get(index).name;

                        // Same path pattern that PaintingAdapter decodes: the store's root
                        // directory plus the name plus .png.
                        String pngPath = store.rootDir + fileName + ".png";
                        File pngFile = new File(pngPath);
                        try {
                            String packageName = getApplicationContext().getPackageName();
                            String fileProviderName = packageName + ".provider";
                            Uri uri = FileProvider.a(GalleryActivity.this, fileProviderName).b(pngFile);

                            onShareReady();
                            Intent shareIntent = new Intent();
                            shareIntent.setAction(Intent.ACTION_SEND);
                            shareIntent.setType("image/png");
                            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                            // Lets the receiving app read the attached URI without holding a
                            // storage permission of its own.
                            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            startActivity(Intent.createChooser(shareIntent, "Share Painting"));
                        } catch (Exception e) {
                            // Any failure is only logged, and the user sees no chooser.
                            e.printStackTrace();
                        }
                    }

                }
            }
        });

        // Created last. onResume runs after onCreate and needs it to list paintings, while the
        // menu handlers use it only when tapped.
        store = new ImageManager(this);

        lastShareTime = 0;
    }

    // #########################################
    //
    // end of onCreate
    //
    // #########################################

    @Override
    public final void onDestroy() {
        // release the store and drop the references held by the activity
        //
        store.release();
        // Each field is released or nulled so the destroyed activity keeps no references to the
        // store, the list, the adapter or the gallery.
        store = null;
        paintings = null;
        adapter = null;
        gallery = null;

        super.onDestroy();
        // Only requests a collection; the runtime may ignore it.
        System.gc();
    }

    @Override
    public final void onPause() {
        // free the bitmaps held by the entries
        //
        for (PaintingEntry entry : paintings) {
            // The isRecycled check keeps an already-freed bitmap from being recycled twice, and
            // clearing entry.bitmap makes a later pass skip it.
            if( entry.bitmap != null && !entry.bitmap.isRecycled() ){
                entry.bitmap.recycle();
                entry.bitmap = null;
            }
        }
        super.onPause();
    }

    @Override
    public final void onResume() {
        // Cleared first so the list holds only what listPaintings adds on this resume.
        paintings.clear();
        store.listPaintings(paintings);

        // The adapter gets the same list instance, not a copy.
        adapter.paintings = paintings;
        // Setting the adapter again rebuilds the gallery's views from the reloaded list.
        gallery.setAdapter(adapter);

        // Restores the index that came from the intent or from the last menu action.
        gallery.setSelection(currentIndex);

        menuButtons.setAdapter(menuAdapter);

        // Any tap on a painting toggles both bars, using menuBar's visibility as the current
        // state.
        gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                boolean controlsVisible = menuBar.getVisibility() == View.VISIBLE;
                setControlsVisible(!controlsVisible);
            }
        });

        gallery.invalidate();

        // The bars start visible on every resume, even if they were hidden before pausing.
        setControlsVisible(true);

        super.onResume();
    }

    /**
     * Refreshes the title first so it is current when the bars appear. INVISIBLE keeps the bars'
     * layout space, so the gallery does not shift when they toggle.
     */
    public final void setControlsVisible(boolean visible) {
        updateTitle();
        int visibility = visible ? View.VISIBLE : View.INVISIBLE;

        menuBar.setVisibility(visibility);
        topBar.setVisibility(visibility);
    }


    /**
     * Starts Paintor with the painting's name and an action string that selects edit or replay,
     * then finishes this activity, so back from Paintor does not return to this instance.
     */
    public void openPaint(int index, boolean edit) {
        Intent intent = new Intent();
        intent.setClass(this, Paintor.class);
        intent.setAction(edit ? "Edit Paint" : "Movie Paint");
        intent.putExtra("paint_name", paintings.get(index).name);
        startActivity(intent);
        finish();
    }

    /**
     * Gallery adapter that decodes the painting's full PNG from disk on every getView call, with
     * no caching. paintings must be assigned, as onResume does, before the gallery asks for a
     * count.
     */
    public final class PaintingAdapter extends BaseAdapter {
        public ArrayList<PaintingEntry> paintings;
        public final Context context;

        public PaintingAdapter(Context context) {
            this.context = context;
        }

        @Override
        public final int getCount() {
            return paintings.size();
        }

        @Override
        public final Object getItem(int position) {
            // Returns the position itself, not the entry.
            return position;
        }

        @Override
        public final long getItemId(int position) {
            return position;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {

            ImageView imageView = null;
            // Reuses convertView when one is given; layout params and scale type are set again in
            // both cases.
            if (convertView == null) {
                imageView = new ImageView(context);
            } else {
                imageView = (ImageView) convertView;
            }
            imageView.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.WRAP_CONTENT, Gallery.LayoutParams.WRAP_CONTENT));
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

            try{
                ImageManager store = GalleryActivity.this.store;
                PaintingEntry entry = paintings.get(position);
                String filename = store.rootDir + entry.name + ".png";
                // decodeFile returns null for a missing or undecodable file, which leaves the view
                // empty.
                Bitmap bitmap = BitmapFactory.decodeFile(filename);
                imageView.setImageBitmap(bitmap);
            }
            catch (Exception | OutOfMemoryError e){
                e.printStackTrace();
                // a recycled view must not keep the previous painting
                imageView.setImageBitmap(null);
            }

            return imageView;
        }
    }

    /**
     * icons and labels are parallel arrays: position i shows labels[i] under icons[i], so both
     * must keep the same order and length. getCount uses icons only.
     */
    public final class MenuAdapter extends BaseAdapter {
        public final int[] icons =
                {R.drawable.gallery_delete,
                        R.drawable.paint_icon_share,
                        R.drawable.gallery_replay,
                        R.drawable.gallery_edit
                };

        public final int[] labels =
                {R.string.gallery_delete,
                        R.string.gallery_share,
                        R.string.gallery_replay,
                        R.string.gallery_edit
                };

        public final Activity activity;

        public MenuAdapter(Activity activity) {
            this.activity = activity;
        }

        @Override
        public final int getCount() {
            return icons.length;
        }

        @Override
        public final Object getItem(int position) {
            // Returns the drawable id, which the menu click listener compares against to choose
            // the action.
            return icons[position];
        }

        @Override
        public final long getItemId(int position) {
            return position;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View view = convertView;
            if (convertView == null) {
                // Inflated with a null root, so the layout params declared on the layout's root
                // are not applied.
                view = inflater.inflate(R.layout.gallery_menu_icon, null);
            }

            ImageView iconImage = (ImageView) view.findViewById(R.id.gallery_menu_icon);
            TextView iconText = (TextView) view.findViewById(R.id.gallery_menu_icon_text);

            iconText.setText(labels[position]);

            try {
                // Guarded so that a failed icon load still leaves the label in place.
                iconImage.setImageResource(icons[position]);
            } catch (Exception | OutOfMemoryError e) {
                e.printStackTrace();
            }

            return view;
        }
    }

    public final void updateTitle() {
        // getSelectedItemPosition is 0-based and -1 when nothing is selected. Adding 1 shows the
        // third of five as 3/5, and no selection as 0/N.
        int position = gallery.getSelectedItemPosition() + 1;
        TextView galleryTitle = (TextView) findViewById(R.id.gallery_view_title);
        int count = paintings.size();
        String title = position + "/" + count;
        galleryTitle.setText(title);
    }

    /**
     * Time in milliseconds of the last share that passed the 3-second throttle; reset to 0 in
     * onCreate.
     */
    public long lastShareTime;

    /**
     * Empty hook that the share action calls just before opening the chooser.
     */
    public void onShareReady() {

    }

    @Override
    public final void onStart() {
        super.onStart();
    }

    @Override
    public final void onStop() {
        super.onStop();
    }

}
