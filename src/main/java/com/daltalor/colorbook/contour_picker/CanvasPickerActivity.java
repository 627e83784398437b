/*
 * Full-screen picker that lists thumbnail assets for colouring canvases in a grid and returns the
 * chosen canvas name to its caller. onCreate collects each asset under canvas/set_1 whose name
 * contains _thm. It sizes the grid cells from the screen width and a style's column count, then
 * wires the CanvasAdapter and a hidden promo-app grid. When a thumbnail is tapped, its tag indexes
 * canvasPaths, and the click handler strips _thm to form the canvas_name result and finishes.
 * pickedIndex is saved to preferences in onStop and reloaded in onResume.
 */
package com.daltalor.colorbook.contour_picker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.GridView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.daltalor.colorbook.princess.R;

import java.io.IOException;
import java.util.ArrayList;

import grid.GridConfig;
import ads.AdManager;
import ads.AppAdsAdapter;
import app.thumbnail.AppAdClickListener;
import app.thumbnail.CanvasAdapter;

public class CanvasPickerActivity extends Activity {


    public RecyclerView recyclerView;

    public CanvasAdapter adapter;

    public ArrayList<String> canvasPaths = new ArrayList<String>();

    public int pickedIndex = 0;

    public long lastClickTime = 0;

    public int itemWidth;
    public int itemHeight;
    public int columnCount;

    public GridView adGrid;
    public AppAdsAdapter adAdapter;

    public void onClickContourImage(View view) {
        // The view's tag must hold an Integer index into canvasPaths, or the cast fails.
        int pickedIndex = (int) view.getTag();

        long currentClickTime = System.currentTimeMillis();
        // lastClickTime starts at 0, so the first click passes: the current time is far more than
        // 10000 ms past zero.
        long elapsedTime = currentClickTime - lastClickTime;

        // ignore further clicks within ten seconds of an accepted one
        if (elapsedTime >= 10000) {
            lastClickTime = currentClickTime;
            this.pickedIndex = pickedIndex;
        } else {
            return;
        }

        Intent intent = new Intent();
        // Example: canvas/set_1/rose_thm.png becomes canvas/set_1/rose.png; every occurrence of
        // _thm is removed, and the folder prefix stays in the result.
        intent.putExtra("canvas_name", this.canvasPaths.get(this.pickedIndex).replace("_thm", ""));
        setResult(Activity.RESULT_OK, intent);
        finish();
    }


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature has to come before setContentView, which Android requires.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.canvas_thumbnail);


        AssetManager assetManager = getAssets();

        try {
            String path = "canvas/set_1";
            // list returns bare names, so the folder prefix is joined back on below.
            String fileNames[] = assetManager.list(path);
            if (fileNames.length == 0) {
                ;
            } else {
                for (int i = 0; i < fileNames.length; i++) {
                    String fileName = fileNames[i];
                    // contains, not endsWith, so a name with _thm anywhere qualifies; the list
                    // keeps the order that list returned.
                    if (fileName.contains("_thm")) {
                        String thumbPath = path + "/" + fileName;

                        this.canvasPaths.add(thumbPath);

                    }
                }
            }

        } catch (IOException e) {
            // On failure canvasPaths stays empty and the grid shows nothing.
            e.printStackTrace();
        }

        this.recyclerView = ((RecyclerView) findViewById(R.id.canvas_grid));
        this.adapter = new CanvasAdapter(this);
        this.recyclerView.setAdapter(this.adapter);
        // The left padding also serves as the gap between columns and at both edges.
        int padding = this.recyclerView.getPaddingLeft();

        int defaultColumnCount = 3;

        TypedArray typedArray = obtainStyledAttributes(R.style.ColoringPictureGallery, new int[]{android.R.attr.numColumns, android.R.attr.padding});
        // Falls back to 3 columns when the style has no numColumns.
        this.columnCount = typedArray.getInt(0, defaultColumnCount);
        typedArray.getDimensionPixelSize(1, 5);
        typedArray.recycle();

        // Example: 1080 px wide, padding 10, 3 columns gives 1080 − 10·4 = 1040, so items are 346
        // px wide after integer division and 461 px tall at 4:3.
        int availableWidth = getResources().getDisplayMetrics().widthPixels - padding * (this.columnCount + 1);
        int itemWidth = availableWidth / this.columnCount;
        // GridConfig.itemWidth is static, so other code reading it sees this width.
        GridConfig.itemWidth = itemWidth;
        this.itemWidth = itemWidth;

        int itemHeight = itemWidth * 4 / 3;
        this.itemHeight = itemHeight;


        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(this.columnCount, StaggeredGridLayoutManager.VERTICAL);
        this.recyclerView.setLayoutManager(layoutManager);

        this.adapter.paths = this.canvasPaths;
        this.adapter.itemWidth = this.itemWidth;
        this.adapter.itemHeight = this.itemHeight;
        this.recyclerView.setAdapter(this.adapter);


        adGrid = (GridView) findViewById(R.id.app_ads_grid);

        adAdapter = new AppAdsAdapter(
                this, AdManager.promoApps);
        adAdapter.maxCount = 5;
        adGrid.setOnItemClickListener(new AppAdClickListener(this));
        // The promo grid is configured but hidden; onResume still attaches and refreshes its
        // adapter.
        adGrid.setVisibility(View.GONE);

    }


    @Override
    public final void onResume() {
        super.onResume();

        SharedPreferences sharedPreferences = this.getPreferences(Context.MODE_PRIVATE);
        // Defaults to 0 when nothing has been saved, matching the field's initial value.
        this.pickedIndex = sharedPreferences.getInt("index_picked", 0);


        adGrid.setAdapter(adAdapter);
        adAdapter.refresh();
        // One column per promo item lays them out in a single row.
        adGrid.setNumColumns(adAdapter.getCount());

    }


    @Override
    public final void onDestroy() {


        // Dropping these references lets the list and adapter be collected once the activity is
        // gone.
        this.recyclerView = null;
        this.canvasPaths = null;
        this.adapter = null;

        super.onDestroy();


        // System.gc is only a request; the runtime may ignore it.
        System.gc();

    }

    @Override
    public final void onStop() {
        super.onStop();

        SharedPreferences sharedPreferences = this.getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("index_picked", this.pickedIndex);
        // commit writes synchronously, so the index is stored before onStop returns.
        editor.commit();
    }


}
