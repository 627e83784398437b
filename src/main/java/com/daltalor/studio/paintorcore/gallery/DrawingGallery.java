package com.daltalor.studio.paintorcore.gallery;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

import app.gallery.GalleryActivity;

/**
 * Gallery that switches between drawings on a fling and hides the controls of its listener.
 */
public class DrawingGallery extends Gallery
{
    /**
     * Must be set before the first fling; onFling uses it without a null check.
     */
    public GalleryActivity flingListener;

    public DrawingGallery(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
    {
        // called when the user flicked the drawing gallery
        float incrementalX = e2.getX() - e1.getX();
        // Positive X delta (swipe right) moves to the previous item via DPAD_LEFT; zero or
        // negative moves to the next. Velocity is ignored.
        onKeyDown(incrementalX > 0 ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT, null);
        flingListener.setControlsVisible(false);
        return true;
    }
}
