// Stand-in for the Google ads SDK's switches (obfuscated com.google.android.gms.internal.ads.ys):
// every switch is off, so start-up and ad requests stay on the calling thread.
package com.google.android.gms.internal.ads;

public final class ys {

    public static final ys a = new ys();
    public static final ys b = new ys();
    public static final ys k = new ys();

    public Object d() {
        return Boolean.FALSE;
    }
}
