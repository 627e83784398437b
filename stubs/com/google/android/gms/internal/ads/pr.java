// Stand-in for the Google ads SDK's flag keys (obfuscated com.google.android.gms.internal.ads.pr).
package com.google.android.gms.internal.ads;

import android.content.Context;

public final class pr {

    public static final Object A8 = "A8";
    public static final Object B8 = "B8";

    /** Loads the flags; the stand-in has none to load. */
    public static void b(Context context) {
    }
}
