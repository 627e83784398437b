/*
 * Shared helpers and tests for saving, exiting and sharing a painting. Before each test the
 * AsyncTask executor is replaced so background saves finish on the calling thread. open, fill and
 * paintPage are public and are reused by GalleryTest to get a painted page. Each test paints a
 * page, triggers an action, uses press to confirm its dialog and idle the looper, and then checks
 * the files, flags and intents that result.
 */
package com.daltalor.colorbook.paintor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;

import com.daltalor.colorbook.princess.R;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class SaveExitShareTest {

    @Before
    public void saveTaskRunsAtOnce() {
        // Runnable::run runs each task at once on the calling thread. When press returns, the save
        // has finished and the saving flag has been cleared.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    static void idle() {
        // A second of looper time lets delayed posts such as delayedCreateTask and the dialog
        // callbacks run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Opens the painter; a page loads in delayedCreateTask. */
    public static ColorBookPaintor open(Intent intent) {
        ColorBookPaintor p = Robolectric.buildActivity(ColorBookPaintor.class, intent).setup().get();
        idle();
        return p;
    }

    /** Fills the region in the middle of the page with the colour. */
    public static void fill(ColorBookPaintor p, int color) {
        // Sets style, mode and colour directly on the painting and touches at the page centre.
        // These are page coordinates, not screen coordinates as in tapPage, so no view layout is
        // involved.
        p.painting.brushStyle = 144;
        p.painting.brushMode = 1;
        p.painting.brushColor = color;
        int x = p.painting.width / 2, y = p.painting.height / 2;
        p.painting.touchAt(x, y);
        p.painting.touchUp(x, y);
    }

    public static ColorBookPaintor paintPage() {
        ColorBookPaintor p = open(new Intent("New Paint").putExtra("canvas_name", "canvas/set_1/page_01.png"));
        fill(p, Color.BLUE);
        return p;
    }

    static void press(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle();
    }

    @Test
    public void saveWritesEveryFileOfThePaintingAndGivesThePainterBack() {
        ColorBookPaintor p = paintPage();
        // The mode is kept so the test can check that saving gives the same mode back.
        int mode = p.paintView.interactionMode;
        assertFalse(p.painting.saved);

        p.onToolbarSave(null);
        press(DialogInterface.BUTTON_POSITIVE);

        // The stroke folder must hold exactly one .stk. Its base name then locates the thumbnail,
        // background, PNG and layer files, each of which must be non-empty.
        String[] stk = new File(p.fileManager.strokeDir).list();
        assertEquals(1, stk.length);
        String name = stk[0].replace(".stk", "");
        assertTrue(p.fileManager.rootDir.contains("/PrincessColoring/"));
        for (String path : new String[] {p.fileManager.thumbDir + name + ".tmb", p.fileManager.bkgDir + name + ".bkg",
                p.fileManager.rootDir + name + ".png", p.fileManager.rootDir + name + ".ly1"}) {
            assertTrue(path, new File(path).length() > 0);
        }
        assertFalse(p.saving);
        assertEquals(mode, p.paintView.interactionMode);
        assertTrue(p.painting.saved);
    }

    @Test
    public void backgroundColourGroundsTheNewPageAndItsSavedImage() {
        ColorBookPaintor p = paintPage();
        // Request code 300 sets the background. The test expects cyan at the centre right after
        // the result, even though paintPage had filled it blue.
        p.onActivityResult(300, Activity.RESULT_OK, new Intent().putExtra("color-selected", Color.CYAN));
        assertEquals(Color.CYAN, p.painting.onscreenBitmap.getPixel(p.painting.width / 2, p.painting.height / 2));

        fill(p, Color.BLUE); // a painting to save
        p.onToolbarSave(null);
        press(DialogInterface.BUTTON_POSITIVE);
        String name = new File(p.fileManager.strokeDir).list()[0].replace(".stk", "");
        Bitmap saved = BitmapFactory.decodeFile(p.fileManager.rootDir + name + ".png");
        // A pixel a tenth of the way in, away from the centre, must show the background colour in
        // the saved PNG.
        assertEquals(Color.CYAN, saved.getPixel(saved.getWidth() / 10, saved.getHeight() / 10));
    }

    @Test
    public void failedSaveShowsItsMessageAndGivesThePainterBack() throws Exception {
        ColorBookPaintor p = paintPage();
        File thumbs = new File(p.fileManager.thumbDir);
        // Replacing the thumbnail folder with an ordinary file of the same name makes the
        // thumbnail write fail.
        assertTrue(thumbs.delete() && thumbs.createNewFile()); // no folder to write the thumbnail in

        p.showSaveDialog();
        press(DialogInterface.BUTTON_POSITIVE);

        // After the failure, fail_save is shown, saving and saved are false, and no .stk file is
        // left.
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(p.getString(R.string.fail_save), shadowOf(shown).getMessage().toString());
        assertFalse(p.saving);
        assertFalse(p.painting.saved);
        assertEquals(0, new File(p.fileManager.strokeDir).list().length);
    }

    @Test
    public void exitSavesRecoveryAndCloses() {
        ColorBookPaintor p = paintPage();
        // Back opens the exit dialog. Its positive button writes recovery.ly1 and finishes the
        // painter.
        p.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        press(DialogInterface.BUTTON_POSITIVE);

        assertTrue(p.hasRecoveryFile());
        assertTrue(new File(p.fileManager.rootDir + "recovery.ly1").exists());
        assertTrue(p.isFinishing());

        // the next page keeps its outline although a recovery file exists
        ColorBookPaintor next = open(new Intent("New Paint").putExtra("canvas_name", "canvas/set_1/page_02.png"));
        // On page_02 the pixel a fifth of the way across at mid height must still be black.
        assertEquals(Color.BLACK, next.painting.getPaintingBitmap().getPixel(next.painting.width / 5, next.painting.height / 2));
    }

    @Test
    public void shareWritesTheImageAndOffersItAsContentUri() {
        ColorBookPaintor p = paintPage();
        // Share writes kids_doodle.png into rootDir and sends it as an ACTION_SEND stream inside a
        // chooser. The stream is a content URI under the package name plus ".provider".
        p.onToolbarShare(null);

        Intent chooser = shadowOf(p).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals(p.getPackageName() + ".provider", uri.getAuthority());
        File image = new File(p.fileManager.rootDir + "kids_doodle.png");
        assertTrue(uri.getPath().endsWith(image.getAbsolutePath()));
        assertTrue(image.length() > 0);
    }
}
