/*
 * Steps one hue around the HSV wheel and returns a fully saturated, full-value colour on each
 * call. clear starts the cycle again.
 */
package cache;

import android.graphics.Color;

/**
 * The colour source of brushes that take their colour from the cache: each call steps on round the
 * colour wheel, so such a brush paints in changing colours. mode is the brushes' own switch.
 */
public final class BitmapCache {
	public final int mode;
	public float hue;

	public BitmapCache(int mode) {
		this.mode = mode;
	}

	public final int getColor() {
		// Each call adds 12 degrees modulo 360. After clear, the first colour therefore has hue
		// 12, and the cycle repeats every 30 calls.
		hue = (hue + 12) % 360;
		return Color.HSVToColor(new float[] { hue, 1, 1 });
	}

	public final void clear() {
		hue = 0;
	}
}
