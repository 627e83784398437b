/*
 * A plain holder; bitmap starts null and this class never fills it.
 */
package model;

import android.graphics.Bitmap;

/**
 * One saved painting: its file name without extension, and a bitmap a screen may hold for it.
 */
public final class PaintingEntry {
    public String name;
    public Bitmap bitmap;

    public PaintingEntry(String name) {
        this.name = name;
    }
}
