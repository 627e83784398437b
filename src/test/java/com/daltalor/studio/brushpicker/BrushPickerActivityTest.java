/*
 * Robolectric tests for the brush picker, opened with the same extras the painter sends. A row tap
 * goes through the adapter at the style's position in brushStore.order. Sliders are moved by
 * calling their listener as a user drag would, and ink measures how much the preview draws, so
 * changes in size and pressure can be compared. What OK stores is checked by opening a second
 * picker, which reads brushsetting.xml and brushorder.xml back.
 */
package com.daltalor.studio.brushpicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.SeekBar;
import android.widget.TextView;

import com.daltalor.colorbook.princess.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import store.BrushSettings;

@RunWith(RobolectricTestRunner.class)
public class BrushPickerActivityTest {

    /** Opened the way the painter's options item 60 builds the intent. */
    static BrushPickerActivity open(int style) {
        // Pressure 200, flow 180 and Color.BLUE come back unchanged in the OK result, and later
        // assertions rely on these values.
        Intent intent = new Intent().putExtra("Brush Style", style).putExtra("Brush Color", Color.BLUE)
                .putExtra("Brush Size", 12F).putExtra("Brush Kid Mode", false)
                .putExtra("Brush Pressure", 200).putExtra("Brush Flow", 180).putExtra("Paint Scale", 1F);
        return Robolectric.buildActivity(BrushPickerActivity.class, intent).setup().get();
    }

    /** How much colour the preview shows: the sum over its pixels of how far each is below white. */
    static long ink(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        long sum = 0;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                // A blue stroke has green 0, so each inked pixel adds 255 and white adds 0; pixels
                // the view leaves unpainted stay transparent black and also add 255.
                sum += 255 - Color.green(bitmap.getPixel(x, y));
            }
        }
        return sum;
    }

    static void tap(BrushPickerActivity a, int style) {
        // The list follows brushStore.order, so the style's index there is its row position; the
        // position is also passed as the id.
        int position = a.brushStore.order.indexOf(style);
        View row = a.brushList.getAdapter().getView(position, null, a.brushList);
        a.brushList.performItemClick(row, position, position);
    }

    static void slide(SeekBar bar, int progress) {
        bar.setProgress(progress);
        // Called directly with fromUser true, as a drag would be, so handlers that skip
        // programmatic changes still run.
        Shadows.shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, progress, true);
    }

    static Intent result(Activity activity, int code) {
        ShadowActivity shadow = Shadows.shadowOf(activity);
        assertTrue(activity.isFinishing());
        assertEquals(code, shadow.getResultCode());
        return shadow.getResultIntent();
    }

    @Test
    public void listShowsEveryBrushAndTappingOneSelectsItWithItsSettings() {
        BrushPickerActivity a = open(642);
        ListAdapter list = a.brushList.getAdapter();
        assertEquals(a.brushSpecs.length, list.getCount());
        // Style 112 comes first in the order even though the picker was opened on 642.
        assertEquals(112, (int) a.brushStore.order.get(0));
        for (int i = 0; i < list.getCount(); i++) {
            View row = list.getView(i, null, a.brushList);
            assertEquals(a.getString(a.brushSpecs[i].nameResId), ((TextView) row.findViewById(R.id.brush_name)).getText());
            assertNotNull(((ImageView) row.findViewById(R.id.brush_icon)).getDrawable());
            assertNotNull(((ImageView) row.findViewById(R.id.brush_demo)).getDrawable());
        }

        tap(a, 256);
        assertEquals(256, a.currentBrush.styleId);
        // List brushes share the static sketchPoints stroke, while a pattern brush leaves
        // strokePoints null.
        assertSame(BrushPickerActivity.sketchPoints, a.selectedBrushView.strokePoints);
        assertTrue(ink(a.selectedBrushView) > 0);

        BrushSettings stored = new BrushSettings();
        stored.style = 785;
        stored.size = 30.5F;
        stored.pressure = 90;
        stored.flow = 40;
        // Added straight to the store, so tapping 785 loads these values instead of the defaults.
        a.brushStore.settings.add(stored);
        tap(a, 785);
        assertEquals(30.5F, a.currentBrush.width, 1e-4);
        // Size progress is (width - minWidth) * 10, truncated: with a minWidth of 0.5, a width of
        // 30.5 gives 300.
        assertEquals((int) ((30.5F - a.currentBrush.minWidth) * 10), a.sizeSeekBar.getProgress());
        assertEquals(90, a.pressureSeekBar.getProgress());
        assertEquals(40, a.flowSeekBar.getProgress());
        assertEquals(View.VISIBLE, a.opacityLayout.getVisibility());
        // the brush left keeps what it had
        assertEquals(200, a.brushStore.findSettings(256).pressure);

        tap(a, 112);
        // The brush 785 showed opacity; 112 hides both opacity and flow.
        assertEquals(View.INVISIBLE, a.opacityLayout.getVisibility());
        assertEquals(View.INVISIBLE, a.flowLayout.getVisibility());
    }

    @Test
    public void slidersChangeTheBrushAndThePreview() {
        BrushPickerActivity a = open(785);
        long before = ink(a.selectedBrushView);
        slide(a.sizeSeekBar, a.sizeSeekBar.getMax());
        // The maximum progress lands within 0.1 of maxWidth, since one progress step is a tenth of
        // a unit.
        assertEquals(a.currentBrush.maxWidth, a.currentBrush.width, 0.1);
        long bigger = ink(a.selectedBrushView);
        assertTrue(bigger > before);

        slide(a.pressureSeekBar, 60);
        assertEquals(60, a.currentBrush.pressure, 0);
        assertTrue(ink(a.selectedBrushView) < bigger);

        slide(a.flowSeekBar, 100);
        assertEquals(100, a.currentBrush.flow);
    }

    @Test
    public void patternGallerySelectsAPatternBrush() {
        BrushPickerActivity a = open(259);
        // The view may be null; position 2 selects patterns.brushStyles[2].
        a.patternGallery.performItemClick(null, 2, 2);
        assertEquals(a.patterns.brushStyles[2].styleId, a.currentBrush.styleId);
        assertNull(a.selectedBrushView.strokePoints);
        assertTrue(ink(a.selectedBrushView) > 0);
    }

    @Test
    public void okStoresTheBrushMovesItBehindTheEraserAndIsReadBack() {
        BrushPickerActivity a = open(53);
        tap(a, 80);
        slide(a.sizeSeekBar, 100);
        float size = a.brushSize;
        a.okButton.performClick();
        Intent data = result(a, Activity.RESULT_OK);
        assertEquals(80, data.getIntExtra("Brush Style", 0));
        assertEquals(size, data.getFloatExtra("Brush Size", 0), 0);
        assertEquals(200, data.getIntExtra("Brush Pressure", 0));
        assertEquals(180, data.getIntExtra("Brush Flow", 0));
        assertEquals(Color.BLUE, data.getIntExtra("Brush Color", 0));

        BrushPickerActivity b = open(80);
        // Confirming 80 moves it right behind 112, and 53, the brush that held that place, moves
        // down one.
        assertEquals(Arrays.asList(112, 80, 53), b.brushStore.order.subList(0, 3));
        assertEquals(size, b.brushStore.findSettings(80).size, 0);
        assertEquals(size, b.currentBrush.width, 0);
        // Progress 100 is rebuilt from the stored size, matching the slide before OK.
        assertEquals(100, b.sizeSeekBar.getProgress());
        // tapping the preview confirms too
        b.selectedBrushView.performClick();
        assertEquals(80, result(b, Activity.RESULT_OK).getIntExtra("Brush Style", 0));
    }

    @Test
    public void theEraserAndBrushesOutsideTheListKeepTheOrder() {
        BrushPickerActivity a = open(112);
        ArrayList<Integer> order = new ArrayList<Integer>(a.brushStore.order);
        // Saving with 112 or with 642 selected must leave the stored order as it was.
        BrushPickerActivity.saveAndExit(a);
        BrushPickerActivity b = open(642);
        assertEquals(order, b.brushStore.order);
        BrushPickerActivity.saveAndExit(b);
        assertEquals(order, open(53).brushStore.order);
    }

    @Test
    public void cancelWritesNothing() {
        BrushPickerActivity a = open(53);
        tap(a, 80);
        a.cancelButton.performClick();
        assertNull(result(a, Activity.RESULT_CANCELED).getExtras());
        assertFalse(new File(a.getFilesDir(), "brushsetting.xml").exists());
        assertFalse(new File(a.getFilesDir(), "brushorder.xml").exists());
    }
}
