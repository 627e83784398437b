/*
 * Robolectric tests that start the app from its manifest launcher intent and drive the start
 * screen as a user would. They check which buttons show, how a picked colouring page travels
 * through the picker into the painter, and what the back key and the rate icon do. The static
 * Paintor.totalSessionTime controls the rate features: tests set it to sixteen minutes to cross
 * the 15-minute mark, and the @After hook sets it back to zero. The helpers launch, tap and
 * pressBack are shared by the tests, and tap idles the main looper so work posted by a dialog
 * button is done before anything is checked.
 */
package com.daltalor.colorbook.preface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.daltalor.colorbook.contour_picker.CanvasPickerActivity;
import com.daltalor.colorbook.paintor.ColorBookPaintor;
import com.daltalor.colorbook.princess.R;
import com.daltalor.studio.paintorcore.paintor.Paintor;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PrincessPrefaceTest {

    /**
     * Sixteen minutes in milliseconds, 16 * 60 * 1000 = 960000, which fits an int before widening;
     * one minute past the 15-minute mark.
     */
    static final long PAINTED_16_MIN = 16 * 60 * 1000;

    @After
    public void resetPaintingTime() {
        // The field is static, so it outlives each test in the same JVM; without this reset a
        // sixteen-minute value would carry into tests that expect no rate icon and the plain quit
        // dialog.
        Paintor.totalSessionTime = 0;
    }

    /** Starts the activity the manifest's launcher intent names. */
    static ActivityController<? extends Activity> launch() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // getLaunchIntentForPackage returns null when no launcher activity is declared, which
        // fails on the next line; asSubclass throws ClassCastException if the component is not an
        // Activity.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> type =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the activity through create, start and resume and makes it visible, so its
        // views are laid out and have sizes.
        return Robolectric.buildActivity(type, intent).setup();
    }

    static void tap(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Runs what the click posted to the main looper, such as dismissing the dialog or
        // finishing, before the caller checks state.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static AlertDialog pressBack(Activity activity) {
        // Only ACTION_DOWN is sent; if the key showed no dialog, the latest is an older one or
        // null.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void launcherShowsColourAndGalleryButtonsAndRateIconAfter15Minutes() throws Exception {
        ActivityController<? extends Activity> controller = launch();
        PrincessPreface preface = (PrincessPreface) controller.get();
        assertEquals(View.VISIBLE, preface.findViewById(R.id.preface_button_doodle_on_canvas).getVisibility());
        assertEquals(View.VISIBLE, preface.findViewById(R.id.preface_button_gallery).getVisibility());
        assertEquals(View.GONE, preface.findViewById(R.id.preface_button_more_games).getVisibility());
        assertEquals(View.GONE, preface.findViewById(R.id.preface_button_rate).getVisibility());
        assertNull(preface.interstitialAd);
        // the README's start command runs this test: a picture of the window goes to target/
        View window = preface.getWindow().getDecorView();
        // createBitmap throws IllegalArgumentException on a zero width or height, so this relies
        // on setup having laid the window out.
        Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(picture));
        // The path is relative to the working directory; without mkdirs the FileOutputStream would
        // throw FileNotFoundException when target is missing.
        new File("target").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        Paintor.totalSessionTime = PAINTED_16_MIN;
        // The same instance is paused and resumed rather than relaunched, so the rate icon has to
        // appear through the resume path.
        controller.pause().resume();
        assertEquals(View.VISIBLE, preface.findViewById(R.id.preface_button_rate).getVisibility());
    }

    @Test
    public void pickedPageOpensInThePainter() throws Exception {
        Activity preface = launch().get();
        View colour = preface.findViewById(R.id.preface_button_doodle_on_canvas);
        colour.performClick();
        // The second tap must not start a second picker; the null check below proves only one
        // start for result was made.
        colour.performClick();
        ShadowActivity shadow = shadowOf(preface);
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(100, pick.requestCode);
        assertEquals(CanvasPickerActivity.class.getName(), pick.intent.getComponent().getClassName());
        assertNull(shadow.getNextStartedActivityForResult());

        // Built from the captured intent, so the picker gets exactly the extras the preface sent.
        CanvasPickerActivity picker = Robolectric.buildActivity(CanvasPickerActivity.class, pick.intent).setup().get();
        RecyclerView grid = picker.findViewById(R.id.canvas_grid);
        assertEquals(3, picker.columnCount);
        // Three columns but two pages: equal tops and touching edges below show both thumbnails
        // side by side in one row with no gap.
        assertEquals(2, grid.getChildCount());
        View first = grid.getChildAt(0).findViewById(R.id.coloringpage_thumbnail);
        View second = grid.getChildAt(1).findViewById(R.id.coloringpage_thumbnail);
        assertEquals(picker.itemWidth, first.getWidth());
        assertEquals(grid.getChildAt(0).getTop(), grid.getChildAt(1).getTop());
        assertEquals(grid.getChildAt(0).getRight(), grid.getChildAt(1).getLeft());
        first.performClick();
        // The picker is already finishing after the first tap, and the result still names the
        // first page, so the second tap does not replace it.
        second.performClick();
        assertTrue(picker.isFinishing());
        Intent picked = shadowOf(picker).getResultIntent();
        assertEquals("canvas/set_1/page_01.png", picked.getStringExtra("canvas_name"));

        // Delivers the result to the preface's onActivityResult under request code 100, which was
        // recorded with pick.intent.
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, picked);
        Intent paint = shadow.getNextStartedActivity();
        assertEquals(ColorBookPaintor.class.getName(), paint.getComponent().getClassName());
        assertEquals("New Paint", paint.getAction());
        assertEquals("canvas/set_1/page_01.png", paint.getStringExtra("canvas_name"));
        // an ad that fails to show still opens the picked page
        new InterstitialAdListener((ColorBookCorePreface) preface).j();
        assertEquals("canvas/set_1/page_01.png", shadow.getNextStartedActivity().getStringExtra("canvas_name"));
    }

    @Test
    public void backKeyAsksToQuit() throws Exception {
        Activity preface = launch().get();
        // other keys are left to the system
        assertFalse(preface.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        tap(pressBack(preface), DialogInterface.BUTTON_NEGATIVE);
        assertFalse(preface.isFinishing());
        tap(pressBack(preface), DialogInterface.BUTTON_POSITIVE);
        assertTrue(preface.isFinishing());
    }

    @Test
    public void backKeyAsksToRateAfter15Minutes() throws Exception {
        // Set before launch so the time is already past the mark when the activity first starts.
        Paintor.totalSessionTime = PAINTED_16_MIN;
        Activity preface = launch().get();
        AlertDialog dialog = pressBack(preface);
        assertEquals(preface.getString(R.string.preface_quit_rate_msg), shadowOf(dialog).getMessage());
        // On the rate dialog the negative button still finishes the activity.
        tap(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(preface.isFinishing());
    }

    @Test
    public void rateIconOpensTheStorePageAndRecordsRated() throws Exception {
        Paintor.totalSessionTime = PAINTED_16_MIN;
        Activity preface = launch().get();
        preface.findViewById(R.id.preface_button_rate).performClick();
        tap(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        // getPreferences is the activity's own private file, so the flag is read from the preface
        // itself.
        assertTrue(preface.getPreferences(Context.MODE_PRIVATE).getBoolean("israted", false));
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // startsWith leaves room for anything appended after the package id, such as a referrer.
        assertTrue(store.getData().toString().startsWith("market://details?id=com.daltalor.colorbook.princess"));
    }
}
