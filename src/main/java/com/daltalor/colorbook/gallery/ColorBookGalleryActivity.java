/*
 * Gallery screen that opens a saved painting in ColorBookPaintor. It sends the painting's name as
 * paint_name and an action chosen by clickShare, then closes itself.
 */
package com.daltalor.colorbook.gallery;

import android.content.Intent;

import app.gallery.GalleryActivity;

import com.daltalor.colorbook.paintor.ColorBookPaintor;
import com.daltalor.colorbook.princess.R;

public class ColorBookGalleryActivity extends GalleryActivity {

    @Override
    public final void openPaint(final int paintIndex, boolean clickShare) {

        Intent intent = new Intent();
        intent.setClass(ColorBookGalleryActivity.this, ColorBookPaintor.class);

        if (clickShare) {
            intent.setAction("Edit Paint");
        } else {
            intent.setAction("Movie Paint");
        }
        // paintIndex must be a valid index into the inherited paintings list, or get throws.
        intent.putExtra("paint_name", this.paintings.get(paintIndex).name);

        startActivity(intent);
        // Finishing here means returning from the paint screen skips this gallery.
        finish();

    }


    @Override
    public final void onShareReady() {

        String message = getString(R.string.share_text);

    }

}
