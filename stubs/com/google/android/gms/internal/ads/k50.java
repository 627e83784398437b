// Stand-in for the Google ads SDK's banner loader (obfuscated com.google.android.gms.internal.ads.k50):
// no ad ever loads.
package com.google.android.gms.internal.ads;

import android.content.Context;

import androidx.fragment.app.m_2;

import m2.b_2;
import m2.e;

public final class k50 {

    public k50(Context context, b_2 size, e.a_2 request, int format) {
    }

    public void a(m_2 listener) {
    }
}
