/*
 * Runnable that performs the same banner load as BannerAdLoader's direct path, so the load can run
 * wherever ua0.b.execute schedules it.
 */
package app.ads;

import android.content.Context;

import androidx.fragment.app.m_2;

import com.google.android.gms.internal.ads.k50;

import m2.e;

public final class BannerAdTask implements Runnable {

    public final Context context;

    public final m2.b_2 adSize;

    public final e request;

    public final m_2 listener;

    public BannerAdTask(Context context, e request, m_2 listener) {
        this.context = context;
        this.adSize = m2.b_2.BANNER;
        this.request = request;
        this.listener = listener;
    }

    @Override
    public final void run() {
        // Unlike the direct path in BannerAdLoader.load, a null request is accepted here and
        // passes null in place of request.a.
        new k50(context, adSize,
                request == null ? null : request.a, 0).a(listener);
    }
}
