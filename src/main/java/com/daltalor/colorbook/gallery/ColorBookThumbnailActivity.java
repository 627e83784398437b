/*
 * Thumbnail picker that opens ColorBookGalleryActivity for a chosen painting index and sets the
 * grid to 4:3, non-square cells.
 */
package com.daltalor.colorbook.gallery;

import android.content.Intent;
import android.os.Bundle;

import app.gallery.PickerActivity;

import grid.GridConfig;

public class ColorBookThumbnailActivity extends PickerActivity {

    @Override
    public final void openGallery(int paintIndex) {
        Intent intent = new Intent();
        intent.setClass(ColorBookThumbnailActivity.this,
                ColorBookGalleryActivity.class);
        intent.putExtra("paint_index", paintIndex);
        startActivity(intent);

    }


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // The static GridConfig values are set before super.onCreate so they are already in place
        // during the base picker's setup.
        GridConfig.square = false;
        GridConfig.aspectRatio = 4.0f / 3.0f;

        super.onCreate(savedInstanceState);

    }
}
