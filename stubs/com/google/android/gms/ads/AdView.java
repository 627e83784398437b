// Stand-in for the Google ads SDK's banner view (com.google.android.gms.ads.AdView): no ad ever
// loads, so it stays out of sight.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import ads.AdViewHost;

import androidx.fragment.app.m_2;

import m2.e;

public class AdView extends View implements AdViewHost {

    public m_2 listener;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(View.GONE);
    }

    public void setAdListener(m_2 listener) {
        this.listener = listener;
    }

    /** Requests a banner. */
    public void b(e request) {
    }

    @Override
    public void loadAd(e request) {
        // Loading does nothing in this stub, while the SDK's AdView fetches and shows a banner.
        b(request);
    }

    /** Releases the banner. */
    public void a() {
    }
}
