/*
 * Abstract base for objects updated against a Brush; each instance holds a scale, an index and its
 * own Random, while sharedCount is static and shared by every subclass.
 */
package app.base;

import java.util.Random;

import app.brush.Brush;

public abstract class BaseSpawner {

    public static int sharedCount = 0;

    public float scale = 1.0f;
    public int index = 0;
    public final Random random = new Random();

    public abstract void update(Brush brush);
}
