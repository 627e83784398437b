/*
 * Swatch grid for the picker: preset colors first, then recent colors, placed left to right in 8
 * columns and 1 or 2 rows depending on the view height. Layout runs on the first draw only and
 * stores each swatch's rectangle in its bounds. drawSwatches paints from those bounds and colorAt
 * hit-tests against them, which is how ColorPickerActivity maps a touch to a color.
 */
package com.daltalor.studio.advancecolorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;

import colorpicker.ColorSwatch;

public class HistoryColorView extends View {

    public Paint swatchPaint = new Paint();
    /**
     * Both lists and the density must be set before the first draw, since layout runs only once.
     */
    public ArrayList<ColorSwatch> presetColors;
    public ArrayList<ColorSwatch> recentColors;

    /**
     * Stays 0 until the first draw lays out the grid; a nonzero value skips the layout pass.
     */
    public int viewWidth;
    public int rows;
    public int columns;
    /**
     * Scaled density from setScaleDensity. The gap, corner radius and stroke width all scale with
     * it.
     */
    public float density;
    /**
     * Pixel inset used on the left and top, and subtracted twice from the width when sizing
     * columns.
     */
    public final float padding = 2;

    public final Path clipPath = new Path();

    public HistoryColorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        if (viewWidth == 0) {
            viewWidth = getWidth();
            int viewHeight = getHeight();
            // A 5 dp gap between swatches: density 2 gives 10 pixels.
            int gap = (int) (5.0F * density);
            columns = 8; // Set static 8 columns
            rows = 2;    // Set to 2 rows
            // Example: width 400 and density 2 give gap 10 and cellWidth (400 - 4 - 70) / 8 =
            // 40.75, so swatchSize is 40.
            float cellWidth = ((this.viewWidth - padding * 2) - gap * (columns - 1)) / columns;
            float cellHeight = cellWidth;
            // Drops to one row when two rows plus the gap exceed the height. With cellWidth 40.75
            // and gap 10, that needs a height of at least 93.5.
            if (cellHeight * rows + gap * (rows - 1) + padding > viewHeight) {
                rows = 1;
            } else {
                rows = 2;
            }
            // Truncated to whole pixels; the leftover width ends up at the right edge.
            int swatchSize = (int) cellWidth;
            float currentLeft = padding;
            float currentTop = padding;

            int index = 0;
            // --- Pass 1: Position Preset Colors ---
            if (presetColors != null) {
                for (ColorSwatch swatch : presetColors) {
                    // Wrap to next row if this one is full
                    if ((currentLeft + swatchSize) > this.viewWidth) {
                        currentLeft = padding;
                        currentTop += (float) swatchSize + (float) gap;
                    }

                    // Set bounds
                    swatch.bounds.set(currentLeft,
                            currentTop,
                            swatchSize + currentLeft,
                            swatchSize + currentTop);

                    // Move to the next position
                    currentLeft += (float) swatchSize + (float) gap;
                    // index counts presets too, so the cap below includes them. With 2 presets and
                    // 2 rows, 14 recent swatches are placed.
                    index++;
                }
            }

            // --- Pass 2: Position Recent Colors ---
            if (recentColors != null) {
                for (ColorSwatch swatch : recentColors) {
                    // Wrap to next row if this one is full
                    if ((currentLeft + swatchSize) > this.viewWidth) {
                        currentLeft = padding;
                        currentTop += (float) swatchSize + (float) gap;
                    }

                    swatch.bounds.set(currentLeft,
                            currentTop,
                            swatchSize + currentLeft,
                            swatchSize + currentTop);

                    // Move to the next position
                    currentLeft += (float) swatchSize + (float) gap;
                    index++;

                    // Stop once the grid is full
                    if (index >= columns * rows) {
                        break;
                    }
                }
            }
        }

        drawSwatches(presetColors, canvas);
        drawSwatches(recentColors, canvas);
    }

    public final void drawSwatches(ArrayList<ColorSwatch> swatches, Canvas canvas) {
        swatchPaint.reset();
        swatchPaint.setAntiAlias(true);

        if (swatches != null) {
            Iterator<ColorSwatch> iterator = swatches.iterator();
            while (iterator.hasNext()) {
                ColorSwatch swatch = iterator.next();
                // Drawing stops at the first swatch whose bounds are empty rather than skipping
                // it.
                if(swatch.bounds.isEmpty())
                    break;

                // save and restore undo each swatch's clip so it doesn't limit the next one.
                canvas.save();
                clipPath.reset();
                clipPath.addRoundRect(swatch.bounds,
                        4 * density,
                        4 * density,
                        Path.Direction.CW);
                // The clip keeps the stroke inside the rounded rectangle, so only the inner half
                // of the border shows.
                canvas.clipPath(clipPath);

                swatchPaint.setStyle(Paint.Style.FILL);
                swatchPaint.setColor(swatch.color);
                canvas.drawPath(clipPath, swatchPaint);

                swatchPaint.setStyle(Paint.Style.STROKE);
                swatchPaint.setColor(Color.DKGRAY);
                swatchPaint.setStrokeWidth(density);
                canvas.drawPath(clipPath, swatchPaint);

                canvas.restore();
            }
        }
    }

    /**
     * Presets are checked before recents, and a point in no swatch returns 1, which onTouch treats
     * as no pick. Coordinates are truncated: with swatches spanning 2 to 42 and 52 to 92, x = 47
     * lands in the gap and returns 1.
     */
    public final int colorAt(float x, float y) {
        if (presetColors != null) {
            Iterator<ColorSwatch> iterator = presetColors.iterator();
            while (iterator.hasNext()) {
                ColorSwatch swatch = iterator.next();
                if (swatch.bounds.contains((int) x, (int) y)) {
                    return swatch.color;
                }
            }
        }

        if (recentColors != null) {
            Iterator<ColorSwatch> iterator = recentColors.iterator();
            while (iterator.hasNext()) {
                ColorSwatch swatch = iterator.next();
                if (swatch.bounds.contains((int) x, (int) y)) {
                    return swatch.color;
                }
            }
        }
        return 1;
    }

    public void setScaleDensity(float density) {
        this.density = density;
    }
}
