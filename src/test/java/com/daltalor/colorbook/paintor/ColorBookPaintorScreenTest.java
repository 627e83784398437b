/*
 * Exercises the painter activity's controls under Robolectric, through the menu bar, the top
 * toolbar, the brush, colour and texture panels, the popup menu and the pickers' results. open
 * publishes the page ids and lets the delayed create step run, so every test opens a page first,
 * before painting, paintView or the panels are used. The other helpers act on the screen and check
 * what it did. tapPage sends a touch at the page centre, tool and toolbar click a control found by
 * icon tag or label, and started, dialog and visible check launched activities, dialogs and panel
 * visibility.
 */
package com.daltalor.colorbook.paintor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.daltalor.colorbook.preface.PrincessPreface;
import com.daltalor.colorbook.princess.R;
import com.daltalor.studio.advancecolorpicker.ColorPickerActivity;
import com.daltalor.studio.brushpicker.BrushPickerActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import widgets.PageSettings;

@RunWith(RobolectricTestRunner.class)
public class ColorBookPaintorScreenTest {

    /**
     * pageIds must be set before the activity is built, since open publishes them first.
     */
    static ColorBookPaintor open(Intent intent) {
        PageSettings.pageIds = PrincessPreface.pageIds; // as the start screen publishes them
        ColorBookPaintor p = Robolectric.buildActivity(ColorBookPaintor.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // delayedCreateTask
        return p;
    }

    static ColorBookPaintor openPage() {
        return open(new Intent("New Paint").putExtra("canvas_name", "canvas/set_1/page_01.png"));
    }

    /** A tap on the middle of the page: one fill stroke. */
    static void tapPage(ColorBookPaintor p) {
        int[] at = new int[2];
        p.paintView.getLocationOnScreen(at);
        // The view's screen location plus half its size puts the events at its centre wherever it
        // sits. DOWN then UP at one point makes a single fill stroke.
        float x = at[0] + p.paintView.getWidth() / 2f, y = at[1] + p.paintView.getHeight() / 2f;
        p.paintView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        p.paintView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }

    static void tool(ColorBookPaintor p, int icon) {
        // Each grid child is a container whose first child carries the icon id as its tag. The
        // first match is clicked, and an icon that is not found fails with an AssertionError.
        for (int i = 0; i < p.menuIconGrid.getChildCount(); i++) {
            View v = ((ViewGroup) p.menuIconGrid.getChildAt(i)).getChildAt(0); // the icon
            if (v.getTag().equals(icon)) {
                v.performClick();
                return;
            }
        }
        throw new AssertionError("no icon " + icon);
    }

    static void toolbar(ColorBookPaintor p, String text) {
        // The button row is reached as topToolbar's first child's first child. A change to that
        // nesting makes these casts fail or return null.
        ViewGroup row = (ViewGroup) ((ViewGroup) ((ViewGroup) p.topToolbar).getChildAt(0)).getChildAt(0);
        for (int i = 0; i < row.getChildCount(); i++) {
            View v = row.getChildAt(i);
            if (v instanceof Button && text.equals(((Button) v).getText().toString())) {
                v.performClick();
                return;
            }
        }
        throw new AssertionError("no button " + text);
    }

    static int started(ColorBookPaintor p, Class<?> type) {
        // Takes the next activity started for a result, checks its class and returns its request
        // code for the caller to compare.
        ShadowActivity.IntentForResult next = shadowOf(p).getNextStartedActivityForResult();
        assertEquals(type.getName(), next.intent.getComponent().getClassName());
        return next.requestCode;
    }

    static AlertDialog dialog() {
        // The dialog must be showing. It is dismissed so that the next action's dialog becomes the
        // latest one.
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(d.isShowing());
        d.dismiss();
        return d;
    }

    static void visible(View shown, View... hidden) {
        assertEquals(View.VISIBLE, shown.getVisibility());
        // Hidden views must be GONE; INVISIBLE fails the check.
        for (View v : hidden) assertEquals(View.GONE, v.getVisibility());
    }

    @Test
    public void menuBarShowsTheToolIconsAndEachDoesItsTool() {
        ColorBookPaintor p = openPage();
        int[] icons = p.menuAdapter.icons;
        // One grid child per adapter icon, in the adapter's order, each tagged with its icon id.
        assertEquals(icons.length, p.menuIconGrid.getChildCount());
        for (int i = 0; i < icons.length; i++) assertEquals(icons[i], p.menuIconGrid.getChildAt(i).getTag());

        // The tap creates a stroke; undo must empty the painting and redo restore it.
        tapPage(p);
        assertFalse(p.painting.isEmpty());
        tool(p, R.drawable.btn_undo);
        assertTrue(p.painting.isEmpty());
        tool(p, R.drawable.btn_redo);
        assertFalse(p.painting.isEmpty());
        tool(p, R.drawable.btn_save);
        assertEquals(p.getString(R.string.save_painting), shadowOf(dialog()).getMessage());
        tool(p, R.drawable.btn_share);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(p).getNextStartedActivity().getAction());
        // Brush, wand and colour bar each show their own panel and hide the one shown before.
        tool(p, R.drawable.btn_brush);
        visible(p.brushPanel, p.colorListScrollbar);
        tool(p, R.drawable.btn_magic_wand);
        visible(p.tileTexturePanel, p.brushPanel);
        tool(p, R.drawable.btn_color_bar);
        visible(p.colorListScrollbar, p.tileTexturePanel);
        // The colour icon starts the colour picker for a result with request code 200.
        tool(p, R.drawable.btn_color);
        assertEquals(200, started(p, ColorPickerActivity.class));
        tool(p, R.drawable.btn_eyedropper);
        assertEquals(6, p.interactionMode);
        tool(p, R.drawable.btn_zoom);
        assertEquals(3, p.interactionMode);
        // Brush is pressed after zoom, so interactionMode goes back to 1 from another mode and not
        // just from the start state.
        tool(p, R.drawable.btn_brush); // back to painting
        assertEquals(1, p.interactionMode);

        // Movie swaps the paint menu bar for the playback bar.
        tool(p, R.drawable.btn_movie);
        assertEquals(2, p.interactionMode);
        visible(p.playbackMenuBar, p.paintMenuBarContainer);
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp") // a view narrower than the page
    public void pageFitsInsideTheViewWithItsOwnShape() {
        ColorBookPaintor p = openPage(); // a 300x400 page
        // The page must fit in both dimensions and keep its 3:4 shape within 0.01, so the scaling
        // is the same on both axes.
        assertTrue(p.painting.width <= p.paintView.getWidth());
        assertTrue(p.painting.height <= p.paintView.getHeight());
        assertEquals(300f / 400, (float) p.painting.width / p.painting.height, 0.01);
    }

    @Test
    public void topToolbarButtonsDoTheirActions() {
        ColorBookPaintor p = openPage();
        tapPage(p);
        // Labels are matched exactly against the Button text, so a renamed label must also change
        // here.
        toolbar(p, "Undo");
        assertTrue(p.painting.isEmpty());
        toolbar(p, "Redo");
        assertFalse(p.painting.isEmpty());
        toolbar(p, "Pick");
        assertEquals(6, p.interactionMode);
        toolbar(p, "Brush"); // leaves the eyedropper
        assertEquals(1, p.interactionMode);
        // Once painting mode is active, the second Brush press shows the panel and the third hides
        // it.
        toolbar(p, "Brush");
        visible(p.brushPanel);
        toolbar(p, "Brush");
        assertEquals(View.GONE, p.brushPanel.getVisibility());
        toolbar(p, "Palette");
        visible(p.colorListScrollbar);
        // Texture shows its panel and hides the palette, and a second press hides the texture
        // panel again.
        toolbar(p, "Texture");
        visible(p.tileTexturePanel, p.colorListScrollbar);
        toolbar(p, "Texture");
        assertEquals(View.GONE, p.tileTexturePanel.getVisibility());
        toolbar(p, "Color");
        assertEquals(200, started(p, ColorPickerActivity.class));

        toolbar(p, "Zoom");
        assertEquals(3, p.interactionMode);
        // Zooming in moves drawMatrix away from baseMatrix, and Fit makes them equal again.
        p.findViewById(R.id.icon_zoom_in).performClick();
        assertFalse(p.paintView.drawMatrix.equals(p.paintView.baseMatrix));
        toolbar(p, "Fit");
        assertEquals(p.paintView.baseMatrix, p.paintView.drawMatrix);

        toolbar(p, "Save");
        assertEquals(p.getString(R.string.save_painting), shadowOf(dialog()).getMessage());
        toolbar(p, "Share");
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(p).getNextStartedActivity().getAction());
        // Clear and Exit only bring up confirmation dialogs here. dialog() dismisses them, so the
        // page is not cleared and the activity stays open for Movie.
        toolbar(p, "Clear");
        assertEquals(p.getString(R.string.clear_confirm), shadowOf(dialog()).getMessage());
        toolbar(p, "Exit");
        assertEquals(p.getString(R.string.exit_paint), shadowOf(dialog()).getMessage());
        toolbar(p, "Movie");
        assertEquals(2, p.interactionMode);
    }

    @Test
    public void brushPanelListsTheBrushesAndSelectsFillAndEraser() {
        ColorBookPaintor p = openPage();
        tool(p, R.drawable.btn_brush);
        // Two leading entries plus 13 more; the first three children's tags are brush style
        // numbers compared as fixed values.
        assertEquals(2 + 13, p.brushGrid.getChildCount());
        assertEquals(144, p.brushGrid.getChildAt(0).getTag());
        assertEquals(112, p.brushGrid.getChildAt(1).getTag());
        assertEquals(642, p.brushGrid.getChildAt(2).getTag());

        // Picking the first entry sets the painting's style and the activity's brushColor, then
        // brings back the palette in place of the brush panel.
        p.brushGrid.getChildAt(0).performClick();
        assertEquals(144, p.painting.brushStyle);
        assertEquals(p.brushColor, p.painting.brushColor);
        visible(p.colorListScrollbar, p.brushPanel);

        p.brushGrid.getChildAt(1).performClick(); // the eraser keeps the chosen brush to return to
        assertEquals(112, p.painting.brushStyle);
        assertEquals(-1, p.painting.brushColor);
        assertEquals(144, p.defaultBrushStyle);
        assertEquals(144, p.brushStyle);
    }

    @Test
    public void colourBarSetsColourKidModeAndLeavesEraserAndTexture() {
        ColorBookPaintor p = openPage();
        ViewGroup bar = p.colorListRecycler;
        // The first icon's colour and the minimum child count are compared as fixed values.
        assertEquals(1118481, ((ColorRoundIconImageView) bar.getChildAt(0)).iconColor.color);
        assertTrue(bar.getChildCount() > 1 + 7 * 4 + 150);

        // The first icon sets brushMode to 6, the same value a kid-mode colour-picker result gives
        // in pickedBrushColourAndBackgroundComeBackToThePainter.
        bar.getChildAt(0).performClick();
        assertEquals(6, p.painting.brushMode);

        // After the eraser, a plain colour icon must set mode 4 with that icon's colour and
        // restore defaultBrushStyle and defaultBrushSize.
        p.brushGrid.getChildAt(1).performClick(); // eraser
        ColorRoundIconImageView hue = (ColorRoundIconImageView) bar.getChildAt(1);
        hue.performClick();
        assertEquals(4, p.painting.brushMode);
        assertEquals(hue.iconColor.color, p.painting.brushColor);
        assertEquals(p.defaultBrushStyle, p.painting.brushStyle);
        assertEquals(p.defaultBrushSize, p.painting.brushSize, 0);

        // After a texture tile, the last bar icon sets its colour and returns brushStyle to
        // savedBrushStyle.
        tool(p, R.drawable.btn_magic_wand);
        p.tileRow0.getChildAt(0).performClick();
        ColorRoundIconImageView table = (ColorRoundIconImageView) bar.getChildAt(bar.getChildCount() - 1);
        table.performClick();
        assertEquals(0xFF83AF9B, p.painting.brushColor);
        assertEquals(p.savedBrushStyle, p.painting.brushStyle);

        // a selected icon that shows an image keeps its ring outside the image
        hue.setImageBitmap(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        hue.setIconSelected(true);
        int w = hue.getWidth();
        Bitmap drawn = Bitmap.createBitmap(w, hue.getHeight(), Bitmap.Config.ARGB_8888);
        hue.draw(new Canvas(drawn));
        // The pixel checked lies above the centre by w/2 - margin + strokeOffset. For example,
        // with w 40, margin 4 and strokeOffset 2 it is at y 2. Any alpha there means the ring was
        // drawn and not covered by the image.
        assertTrue(Color.alpha(drawn.getPixel(w / 2, w / 2 - (w / 2 - hue.margin + hue.strokeOffset))) > 0);
    }

    @Test
    public void texturePanelShowsEveryPageTileAndSelectsItsBrush() {
        ColorBookPaintor p = openPage();
        tool(p, R.drawable.btn_magic_wand);
        int[] ids = PrincessPreface.pageIds;
        // Tiles alternate between rows: id i goes to row i % 2 at column i / 2, so ids[5] is
        // tileRow1 column 2, the tile clicked below.
        assertEquals(ids.length, p.tileRow0.getChildCount() + p.tileRow1.getChildCount());
        for (int i = 0; i < ids.length; i++) {
            View tile = (i % 2 == 0 ? p.tileRow0 : p.tileRow1).getChildAt(i / 2);
            assertEquals(ids[i], tile.getTag());
            assertNotNull(((BitmapDrawable) ((android.widget.ImageView) tile).getDrawable()).getBitmap());
        }
        int before = p.brushStyle;
        // Clicking a tile sets the painting's style to the tile's id and keeps the previous
        // brushStyle in savedBrushStyle.
        p.tileRow1.getChildAt(2).performClick();
        assertEquals(ids[5], p.painting.brushStyle);
        assertEquals(before, p.savedBrushStyle);
    }

    static void popupItem(ColorBookPaintor p, int item) {
        // btn_new opens a list dialog with exactly three items, and clickOnItem picks one by
        // position.
        tool(p, R.drawable.btn_new);
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(3, shadowOf(menu).getItems().length);
        shadowOf(menu).clickOnItem(item);
    }

    @Test
    public void popupMenuOpensBrushPickerBackgroundPickerAndClearPage() {
        ColorBookPaintor p = openPage();
        tapPage(p);
        // Item 0 starts the brush picker with request code 100 and the current style. Item 1
        // starts the colour picker with request code 300 and for_brush false. Item 2 asks to clear
        // the page.
        popupItem(p, 0);
        ShadowActivity.IntentForResult brushes = shadowOf(p).getNextStartedActivityForResult();
        assertEquals(100, brushes.requestCode);
        assertEquals(BrushPickerActivity.class.getName(), brushes.intent.getComponent().getClassName());
        assertEquals(p.brushStyle, brushes.intent.getIntExtra("Brush Style", 0));
        popupItem(p, 1);
        ShadowActivity.IntentForResult background = shadowOf(p).getNextStartedActivityForResult();
        assertEquals(300, background.requestCode);
        assertEquals(ColorPickerActivity.class.getName(), background.intent.getComponent().getClassName());
        assertFalse(background.intent.getBooleanExtra("for_brush", true));
        popupItem(p, 2);

        AlertDialog clear = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(p.getString(R.string.clear_confirm), shadowOf(clear).getMessage());
        // The positive button confirms the clear, and idling runs the posted work so the painting
        // is empty.
        clear.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(p.painting.isEmpty());
    }

    @Test
    public void pickedBrushColourAndBackgroundComeBackToThePainter() {
        // Built directly instead of through open so the controller is kept for pause and resume
        // after the brush result.
        ActivityController<ColorBookPaintor> c = Robolectric.buildActivity(ColorBookPaintor.class,
                new Intent("New Paint").putExtra("canvas_name", "canvas/set_1/page_01.png")).setup();
        ColorBookPaintor p = c.get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        popupItem(p, 0);
        // receiveResult delivers the extras as if the picker had returned them; the test resumes
        // the activity before checking style and size.
        shadowOf(p).receiveResult(shadowOf(p).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("Brush Style", 53).putExtra("Brush Color", Color.GREEN).putExtra("Brush Size", 12f));
        c.pause().resume();
        assertEquals(53, p.painting.brushStyle);
        assertEquals(12f, p.painting.brushSize, 0);
        tool(p, R.drawable.btn_color);
        ShadowActivity.IntentForResult colour = shadowOf(p).getNextStartedActivityForResult();
        assertEquals(200, colour.requestCode);
        shadowOf(p).receiveResult(colour.intent, Activity.RESULT_OK,
                new Intent().putExtra("color-selected", Color.BLUE).putExtra("Brush Kid Mode", true));
        assertEquals(Color.BLUE, p.painting.brushColor);
        assertEquals(6, p.painting.brushMode);
        popupItem(p, 1);
        // A request-300 result sets backgroundColor, and getPaintingBitmap must still return a
        // bitmap.
        shadowOf(p).receiveResult(shadowOf(p).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("color-selected", Color.YELLOW));
        assertEquals(Color.YELLOW, p.painting.backgroundColor);
        assertNotNull(p.painting.getPaintingBitmap()); // the page without its outline still renders
    }

    @Test
    public void failedLoadShowsItsDialogAndOkClosesThePainter() {
        // Editing a name with no saved files brings up fail_load. Its negative button finishes the
        // activity once the looper idles.
        ColorBookPaintor p = open(new Intent("Edit Paint").putExtra("paint_name", "missing"));
        AlertDialog fail = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(p.getString(R.string.fail_load), shadowOf(fail).getMessage());
        fail.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(p.isFinishing());
    }
}
