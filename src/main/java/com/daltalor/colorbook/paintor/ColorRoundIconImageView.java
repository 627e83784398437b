/*
 * Round swatch icon for a palette item. It draws either a filled circle in the item's colour or
 * the view's bitmap drawable cropped to a circle, plus a ring when selected. The constructor
 * multiplies the default sizes by the display's scaledDensity. Each onDraw paints into a fresh
 * off-screen ARGB bitmap, then copies it onto the view's canvas.
 */
package com.daltalor.colorbook.paintor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import widgets.ColorItem;

public class ColorRoundIconImageView extends ImageView {

    /**
     * margin insets the circle from the view edge, and strokeOffset pushes the selection ring
     * outward from the circle.
     */
    public int margin = 4;
    public int strokeWidth = 2;
    public int strokeOffset = 3;

    public final Paint paint = new Paint();

    public boolean iconSelected = false;
    public ColorItem iconColor;

    public ColorRoundIconImageView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        DisplayMetrics displayMetrics = new DisplayMetrics();

        displayMetrics = context.getApplicationContext().getResources().getDisplayMetrics();

        // Example: scaledDensity 2.0 turns margin 4 into 8 px, stroke 2 into 4 px and offset 3
        // into 6 px; the cast truncates, so at 1.5 the offset becomes 4.
        this.margin = (int) (this.margin * displayMetrics.scaledDensity);
        this.strokeWidth = (int) (this.strokeWidth * displayMetrics.scaledDensity);
        this.strokeOffset = (int) (this.strokeOffset * displayMetrics.scaledDensity);

    }

    /**
     * Takes pixels and skips density scaling; none of these setters requests a redraw, so callers
     * must invalidate to see the change.
     */
    public void setMargin(int margin) {
        this.margin = margin;
    }

    public void setIconColor(ColorItem iconColor) {
        this.iconColor = iconColor;
    }

    public void setIconSelected(boolean iconSelected) {
        this.iconSelected = iconSelected;
    }

    @Override
    public final void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();

        Drawable drawable = getDrawable();

        int offset = this.strokeOffset;
        int stroke = this.strokeWidth;
        Paint paint = this.paint;
        // Without a drawable a plain colour circle is drawn, and iconColor must have been set
        // first.
        if (drawable == null) {
            boolean selected = this.iconSelected;

            // createBitmap rejects zero sizes, so this must not run before the view has a positive
            // width and height.
            Bitmap iconBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas iconCanvas = new Canvas(iconBitmap);
            Rect bounds = new Rect(0, 0, width, height);
            paint.reset();

            paint.setAntiAlias(true);
            iconCanvas.drawARGB(0, 0, 0, 0);
            paint.setColor(this.iconColor.color);
            paint.setAlpha(255);
            paint.setStyle(Paint.Style.FILL);
            // The radius comes from width only: 100 px wide with margin 8 gives radius 42 centred
            // at (50, height/2).
            iconCanvas.drawCircle(width / 2, height / 2, width / 2 - this.margin, paint);
            if (selected) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(268435456);
                paint.setStrokeWidth(stroke);
                // With the example sizes the ring sits at radius 48, outside the fill but inside
                // the 50 px half-width.
                iconCanvas.drawCircle(width / 2, height / 2, width / 2 - this.margin + offset, paint);
            }
            Rect srcRect = new Rect(0, 0, width, height);
            // Both rects match the view size, so the bitmap is copied one to one.
            Rect dstRect = new Rect(0, 0, getWidth(), getHeight());
            paint.reset();
            canvas.drawBitmap(iconBitmap, srcRect, dstRect, paint);
        } else {
            // Only a BitmapDrawable is handled; any other drawable type fails this cast.
            Bitmap sourceBitmap = ((BitmapDrawable) drawable).getBitmap();
            boolean selected = this.iconSelected;

            Bitmap iconBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas iconCanvas = new Canvas(iconBitmap);
            Rect sourceRect = new Rect(0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight());
            // This is the circle's square bounding box, so the image is scaled to fit it: for 100
            // wide and margin 8 it spans x 8 to 92 and y height/2 ± 42.
            Rect circleRect = new Rect(width / 2 - (width / 2 - this.margin), height / 2 - (width / 2 - this.margin), width / 2 + (width / 2 - this.margin), height / 2 + (width / 2 - this.margin));
            paint.reset();
            paint.setAntiAlias(true);
            iconCanvas.drawARGB(0, 0, 0, 0);
            // The fill colour acts as a mask; SRC_IN keeps the image's pixels only where this
            // circle is opaque.
            paint.setColor(-12434878);
            iconCanvas.drawCircle(width / 2, height / 2, width / 2 - this.margin, paint);
            // keep only the part of the image inside the circle
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            iconCanvas.drawBitmap(sourceBitmap, sourceRect, circleRect, paint);
            if (selected) {
                // the ring lies outside the image, so SRC_IN would erase it
                paint.setXfermode(null);
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(268435456);
                paint.setStrokeWidth(stroke);
                iconCanvas.drawCircle(width / 2, height / 2, width / 2 - this.margin + offset, paint);
            }
            Rect srcRect = new Rect(0, 0, iconBitmap.getWidth(), iconBitmap.getHeight());
            Rect dstRect = new Rect(0, 0, getWidth(), getHeight());
            // reset clears the SRC_IN mode still set in the unselected case, so the final copy
            // draws normally.
            paint.reset();
            canvas.drawBitmap(iconBitmap, srcRect, dstRect, paint);
        }
    }
}
