// Stand-in for the Google ads SDK's logger (obfuscated com.google.android.gms.internal.ads.bb0).
package com.google.android.gms.internal.ads;

import android.util.Log;

public final class bb0 {

    public static void b(String message) {
        Log.i("Ads", message);
    }

    public static void h(String message, Throwable error) {
        Log.w("Ads", message, error);
    }
}
