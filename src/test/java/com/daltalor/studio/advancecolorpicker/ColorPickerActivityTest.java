/*
 * Robolectric tests for the colour picker. open starts it for a brush or a background with red as
 * the starting colour, and touch sends a down and up pair at points local to a view. The tests
 * then check the activity's hsv array, the colour derived from it, and that every panel holds the
 * same hsv values. Results are read through the shadow, and the history written on OK is checked
 * by opening a second picker in the same test, which reads what the first one saved in the files
 * directory.
 */
package com.daltalor.studio.advancecolorpicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.daltalor.colorbook.princess.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ColorPickerActivityTest {

    static ColorPickerActivity open(boolean forBrush) {
        // The extra keys mix underscores and a hyphen, and they are matched exactly.
        Intent intent = new Intent().putExtra("for_brush", forBrush)
                .putExtra("current_color", Color.RED).putExtra("current-alpha", 255);
        ColorPickerActivity activity = Robolectric.buildActivity(ColorPickerActivity.class, intent)
                .setup().get();
        // the history view places its swatches when first drawn
        draw(activity.historyView);
        return activity;
    }

    static Bitmap draw(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    static void touch(View view, float x, float y) {
        // Both events carry time 0 and view-local coordinates, since they are dispatched straight
        // to the view.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }

    static void touchSwatch(ColorPickerActivity activity, int index) {
        // The bounds exist only once the history view has been drawn, which open does; the centre
        // hits the swatch whatever its size.
        RectF bounds = activity.historyView.recentColors.get(index).bounds;
        touch(activity.historyView, bounds.centerX(), bounds.centerY());
    }

    static Intent result(Activity activity, int code) {
        ShadowActivity shadow = Shadows.shadowOf(activity);
        assertTrue(activity.isFinishing());
        assertEquals(code, shadow.getResultCode());
        return shadow.getResultIntent();
    }

    /** A new colour: hue from the middle of the strip, corner of the sat/light square. */
    static int pickNewColour(ColorPickerActivity activity) {
        touch(activity.hueView, activity.hueView.getWidth() / 2F, 5);
        // A quarter across and a quarter down gives saturation 0.25 and value 0.75, as the value
        // falls while y grows.
        touch(activity.satLumView, activity.satLumView.getWidth() / 4F, activity.satLumView.getHeight() / 4F);
        return activity.currentColor;
    }

    static void assertPanelsFollow(ColorPickerActivity a) {
        for (float[] hsv : new float[][]{a.hueView.hsv, a.satView.hsv, a.lumView.hsv, a.satLumView.hsv, a.oldNewView.hsv}) {
            for (int i = 0; i < 3; i++) {
                // A tolerance of 1e-4 allows float rounding but still catches a panel left on the
                // previous colour.
                assertEquals(a.hsv[i], hsv[i], 1e-4);
            }
        }
        assertEquals(Color.HSVToColor(a.hsv), a.currentColor);
    }

    @Test
    public void touchingEachPanelChangesTheColourAndEveryPanelFollows() {
        ColorPickerActivity a = open(true);
        int x = a.hueView.getWidth() / 2;
        touch(a.hueView, x, 5);
        // Hue is x * 359 / width: for a width of 200, x = 100 gives 179.5.
        assertEquals(x * 359F / a.hueView.getWidth(), a.hsv[0], 1e-3);
        float[] drawn = new float[3];
        Color.colorToHSV(draw(a.hueView).getPixel(x, 2), drawn);
        // The drawn strip only has to match within 3 degrees, which absorbs rounding to 8-bit
        // channels.
        assertEquals(a.hsv[0], drawn[0], 3);
        assertPanelsFollow(a);

        touch(a.satLumView, a.satLumView.getWidth() / 4F, a.satLumView.getHeight() / 4F);
        assertEquals(0.25F, a.hsv[1], 1e-3);
        assertEquals(0.75F, a.hsv[2], 1e-3);
        assertPanelsFollow(a);

        // Touching at x equal to the width gives full saturation; the middle of the value bar
        // gives 0.5.
        touch(a.satView, a.satView.getWidth(), 5);
        assertEquals(1F, a.hsv[1], 1e-3);
        touch(a.lumView, a.lumView.getWidth() / 2F, 5);
        assertEquals(0.5F, a.hsv[2], 1e-3);
        assertPanelsFollow(a);

        int swatch = a.brushHistory.get(1).color;
        touchSwatch(a, 1);
        assertEquals(swatch, a.currentColor);
        assertPanelsFollow(a);

        a.okButton.performClick();
        Intent data = result(a, Activity.RESULT_OK);
        assertEquals(swatch, data.getIntExtra("color-selected", 0));
        // With true as the default, a missing extra fails, so false has to be sent.
        assertFalse(data.getBooleanExtra("Brush Kid Mode", true));
    }

    @Test
    public void randomToggleSetsKidModeAndThePreviewConfirms() {
        ColorPickerActivity a = open(true);
        int colour = pickNewColour(a);
        a.randomToggle.performClick();
        assertTrue(a.oldNewView.randomColor);
        // Clicking the preview confirms like OK, and the random flag comes back as Brush Kid Mode.
        a.oldNewView.performClick();
        Intent data = result(a, Activity.RESULT_OK);
        assertTrue(data.getBooleanExtra("Brush Kid Mode", false));
        assertEquals(colour, data.getIntExtra("color-selected", 0));
    }

    @Test
    public void cancelReturnsNothing() {
        ColorPickerActivity a = open(true);
        pickNewColour(a);
        a.cancelButton.performClick();
        assertNull(result(a, Activity.RESULT_CANCELED).getExtras());
        assertFalse(new File(a.getFilesDir(), "brushcolor.txt").exists());
    }

    @Test
    public void newColourGoesToTheFrontOfTheHistoryAndShowsNextTime() {
        ColorPickerActivity a = open(true);
        int colour = pickNewColour(a);
        int second = a.brushHistory.get(0).color;
        // The history holds 15 entries: the new colour goes in front, the old first moves to index
        // 1, and the old index 14 drops off, leaving 15.
        int last = a.brushHistory.get(14).color;
        a.okButton.performClick();

        ColorPickerActivity next = open(true);
        assertEquals(15, next.brushHistory.size());
        assertEquals(colour, next.brushHistory.get(0).color);
        assertEquals(second, next.brushHistory.get(1).color);
        assertFalse(ColorPickerActivity.containsColor(next.brushHistory, last));
        assertEquals(colour, next.oldNewView.oldColor);
        assertEquals(colour, next.currentColor);
    }

    @Test
    public void presetsAndKnownColoursAreNotAdded() {
        ColorPickerActivity a = open(true);
        // Index 3 of a history with no saved file is a preset, so confirming it writes nothing.
        touchSwatch(a, 3);
        a.okButton.performClick();
        File file = new File(a.getFilesDir(), "brushcolor.txt");
        assertFalse(file.exists());

        ColorPickerActivity b = open(true);
        // x = 0 on the value bar gives value 0, which is black whatever the hue; black is returned
        // but not saved.
        touch(b.lumView, 0, 5);
        assertEquals(Color.BLACK, b.currentColor);
        b.okButton.performClick();
        assertEquals(Color.BLACK, result(b, Activity.RESULT_OK).getIntExtra("color-selected", 0));
        assertFalse(file.exists());
    }

    @Test
    public void backgroundPickerUsesTheBackgroundHistoryWithoutRandomToggle() {
        ColorPickerActivity a = open(false);
        assertEquals(View.INVISIBLE, a.findViewById(R.id.randomColorLinearLayout1).getVisibility());
        assertEquals(a.backgroundHistory, a.historyView.recentColors);
        int colour = pickNewColour(a);
        a.okButton.performClick();
        Intent data = result(a, Activity.RESULT_OK);
        assertEquals(colour, data.getIntExtra("color-selected", 0));
        assertFalse(data.hasExtra("Brush Kid Mode"));

        ColorPickerActivity next = open(false);
        assertEquals(colour, next.backgroundHistory.get(0).color);
        // The background colour is kept apart from the brush history, so brushcolor.txt is still
        // absent.
        assertFalse(new File(a.getFilesDir(), "brushcolor.txt").exists());
    }
}
