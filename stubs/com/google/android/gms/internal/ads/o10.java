// Stand-in for the Google ads SDK's adapter creator (obfuscated com.google.android.gms.internal.ads.o10).
package com.google.android.gms.internal.ads;

public final class o10 {
}
