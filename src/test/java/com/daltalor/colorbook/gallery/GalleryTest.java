/*
 * Drives the gallery screens under Robolectric, from the preface's gallery button through the
 * thumbnail picker to the one-painting pager. save paints a page through SaveExitShareTest and
 * writes it with the file manager, so the files on disk are the only state the tests share with
 * the activities. A painting must be saved before the activity that lists it is resumed or
 * created. The pager's menu is driven by icon through menuAdapter, and the started intents are
 * read from the shadows.
 */
package com.daltalor.colorbook.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.daltalor.colorbook.paintor.ColorBookPaintor;
import com.daltalor.colorbook.paintor.SaveExitShareTest;
import com.daltalor.colorbook.preface.PrincessPreface;
import com.daltalor.colorbook.princess.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

    /** Paints a page in the painter and saves it under the name, as a save does. */
    static ColorBookPaintor save(String name) {
        // pendingPainting is pointed at the painted page before save(name) is called, and the
        // assertion stops the test at once if the write fails.
        ColorBookPaintor p = SaveExitShareTest.paintPage();
        p.fileManager.pendingPainting = p.painting;
        assertTrue(p.fileManager.save(name));
        return p;
    }

    /**
     * The view under id must be a TextView, or the cast throws.
     */
    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void galleryButtonShowsSavedThumbnailsThenPromotionsAndOpensThePaintingTapped() {
        // setup runs create, start and resume, so the preface's buttons exist and can be clicked.
        Activity preface = Robolectric.buildActivity(PrincessPreface.class).setup().get();
        preface.findViewById(R.id.preface_button_gallery).performClick();
        Intent pick = shadowOf(preface).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The picker is built from the very intent the preface started, so it runs with the same
        // pick action.
        ActivityController<ColorBookThumbnailActivity> c = Robolectric.buildActivity(ColorBookThumbnailActivity.class, pick).setup();
        ColorBookThumbnailActivity picker = c.get();
        // With nothing saved the title count reads 0 and the empty placeholder is visible.
        assertEquals("0 Painting", text(picker, R.id.thumbnail_view_title));
        assertEquals(View.VISIBLE, picker.findViewById(R.id.no_images).getVisibility());

        save("230101_100000");
        // Pausing and resuming makes the picker list the newly saved file; the title then reads 1
        // and the placeholder is gone.
        c.pause().resume();
        assertEquals("1 Painting", text(picker, R.id.thumbnail_view_title));
        assertEquals(View.GONE, picker.findViewById(R.id.no_images).getVisibility());
        RecyclerView grid = picker.findViewById(R.id.albums);
        // The grid holds one child per saved painting followed by one per extraItemIds entry, so
        // one save gives 1 + extraItemIds.length children.
        assertEquals(1 + picker.extraItemIds.length, grid.getChildCount());
        ImageView first = grid.getChildAt(0).findViewById(R.id.coloringpage_thumbnail);
        assertNotNull(first.getDrawable());
        first.performClick();

        Intent open = shadowOf(picker).getNextStartedActivity();
        assertEquals(ColorBookGalleryActivity.class.getName(), open.getComponent().getClassName());
        // Tapping the first thumbnail opens the pager at position 0 through the "paint_index"
        // extra.
        assertEquals(0, open.getIntExtra("paint_index", -1));
    }

    /**
     * Clicks every grid position whose adapter item equals the icon resource id. If no item
     * matches, nothing is clicked and the later assertions fail instead.
     */
    static void menu(ColorBookGalleryActivity g, int icon) {
        GridView buttons = g.findViewById(R.id.painting_menu_bar_buttons);
        for (int i = 0; i < g.menuAdapter.getCount(); i++) {
            if (g.menuAdapter.getItem(i).equals(icon)) {
                buttons.performItemClick(null, i, i);
            }
        }
    }

    /**
     * A fresh pager is started at the given position through the "paint_index" extra.
     */
    static ColorBookGalleryActivity gallery(int index) {
        return Robolectric.buildActivity(ColorBookGalleryActivity.class,
                new Intent().putExtra("paint_index", index)).setup().get();
    }

    @Test
    public void pagerShowsOnePaintingAtATimeAndDeletesSharesReplaysAndEdits() {
        // Two saves; gallery(1) shows the second, so the title reads 2/2, and the delete below
        // removes that painting's .stk and .png.
        ColorBookPaintor p = save("230101_100000");
        save("230102_100000");
        ColorBookGalleryActivity g = gallery(1);
        assertEquals("2/2", text(g, R.id.gallery_view_title));

        menu(g, R.drawable.gallery_delete);
        // Confirms the delete dialog. Idling the main looper lets the posted work run, so the
        // files are gone and the title shows 1/1.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(new File(p.fileManager.strokeDir + "230102_100000.stk").exists());
        assertFalse(new File(p.fileManager.rootDir + "230102_100000.png").exists());
        assertEquals("1/1", text(g, R.id.gallery_view_title));

        menu(g, R.drawable.paint_icon_share);
        Intent chooser = shadowOf(g).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertTrue(uri.getPath().endsWith("230101_100000.png"));

        // Replay starts "Movie Paint" with the painting's name and finishes the pager, so a new
        // pager is opened for the edit check.
        menu(g, R.drawable.gallery_replay);
        Intent movie = shadowOf(g).getNextStartedActivity();
        assertEquals("Movie Paint", movie.getAction());
        assertEquals("230101_100000", movie.getStringExtra("paint_name"));
        assertTrue(g.isFinishing());

        g = gallery(0);
        menu(g, R.drawable.gallery_edit);
        Intent edit = shadowOf(g).getNextStartedActivity();
        assertEquals(ColorBookPaintor.class.getName(), edit.getComponent().getClassName());
        assertEquals("Edit Paint", edit.getAction());
        assertEquals("230101_100000", edit.getStringExtra("paint_name"));
    }

    @Test
    public void editReopensThePaintingWithItsStrokesSoPaintingAndUndoGoOn() {
        ColorBookPaintor saved = save("230101_100000");
        // The centre pixel and the outline mask of the saved page are captured so the reloaded
        // painting can be compared with them.
        int x = saved.painting.width / 2, y = saved.painting.height / 2;
        int[] outline = new int[saved.painting.width * saved.painting.height];
        saved.painting.getRenderedMask().getPixels(outline, 0, saved.painting.width, 0, 0, saved.painting.width, saved.painting.height);

        Intent edit = new Intent("Edit Paint").putExtra("paint_name", "230101_100000");
        // Reopening with "Edit Paint" must restore the one saved stroke, the background and an
        // identical outline mask; the centre still shows paintPage's blue fill.
        ColorBookPaintor p = SaveExitShareTest.open(edit);
        assertEquals(1, p.painting.strokes.size());
        assertTrue(p.painting.hasBackground());
        int[] reloaded = new int[outline.length];
        p.painting.getRenderedMask().getPixels(reloaded, 0, p.painting.width, 0, 0, p.painting.width, p.painting.height);
        assertTrue(java.util.Arrays.equals(outline, reloaded));
        assertEquals(Color.BLUE, p.painting.onscreenBitmap.getPixel(x, y));

        // A green fill on top followed by undo removes only the new stroke, leaving one stroke and
        // the blue pixel.
        SaveExitShareTest.fill(p, Color.GREEN);
        assertEquals(Color.GREEN, p.painting.onscreenBitmap.getPixel(x, y));
        assertNotNull(p.painting.undo());
        assertEquals(1, p.painting.strokes.size());
        assertEquals(Color.BLUE, p.painting.onscreenBitmap.getPixel(x, y));
    }
}
