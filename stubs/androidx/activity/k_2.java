// Stand-in for an obfuscated AndroidX helper (not served here as a jar): the screen width in pixels.
package androidx.activity;

import android.content.Context;

public final class k_2 {

    public static int j(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
