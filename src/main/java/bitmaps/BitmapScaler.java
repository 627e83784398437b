/*
 * Opens a content Uri for reading, decodes the image, and draws it onto a new ARGB_8888 bitmap
 * sized to fit the bounds with its aspect ratio kept. The decoded original is recycled and only
 * the scaled copy is returned.
 */
package bitmaps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.IOException;

/**
 * Opens and scales the images a painting is started from.
 */
public final class BitmapScaler {

    /**
     * The file behind the Uri opened for reading, or null if it cannot be opened.
     */
    public static ParcelFileDescriptor openDescriptor(Context context, Uri uri) {
        try {
            return context.getContentResolver().openFileDescriptor(uri, "r");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Decodes the image and scales it to fit within w x h, keeping its proportions. Closes the
     * descriptor; null if the data is no image.
     */
    public static Bitmap decodeScaled(ParcelFileDescriptor pfd, int w, int h) {
        Bitmap raw = BitmapFactory.decodeFileDescriptor(pfd.getFileDescriptor());
        try {
            // The descriptor is closed right after decoding, whether or not decoding succeeded,
            // and a failed close is ignored.
            pfd.close();
        } catch (IOException e) {
        }
        if (raw == null) return null;
        // The smaller ratio makes both sides fit: 1000x500 into 400x400 gives 0.4, and so 400x200.
        float factor = Math.min((float) w / raw.getWidth(), (float) h / raw.getHeight());
        // Each side is at least 1 pixel, so a very thin image still yields a valid bitmap.
        Bitmap bitmap = scale(raw, Math.max(1, (int) (raw.getWidth() * factor)), Math.max(1, (int) (raw.getHeight() * factor)));
        raw.recycle();
        return bitmap;
    }

    /**
     * A new mutable w x h copy of the bitmap, filtered; the source is left for the caller to
     * recycle.
     */
    public static Bitmap scale(Bitmap source, int w, int h) {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        // The null source rectangle takes the whole bitmap and stretches it to the full target, so
        // the proportions follow w and h alone.
        new Canvas(bitmap).drawBitmap(source, null, new Rect(0, 0, w, h), paint);
        return bitmap;
    }
}
