/*
 * Loads a banner-sized ad for a request and hands the result to a listener. load first passes the
 * context to pr.b, then checks two flags. If both hold, it hands a BannerAdTask to ua0.b.execute;
 * otherwise it builds the k50 loader directly in the caller.
 */
package app.ads;

import android.content.Context;

import androidx.fragment.app.m_2;

import com.google.android.gms.internal.ads.k50;
import com.google.android.gms.internal.ads.pr;
import com.google.android.gms.internal.ads.ua0;
import com.google.android.gms.internal.ads.ys;

import m2.e;

import t2.r;
import t2.w2_2;

public final class BannerAdLoader {

    public final w2_2 adConfig;

    public static void load(final Context context, e request, final m_2 listener) {
        m2.b_2 adSize = m2.b_2.BANNER;
        pr.b(context);
        // Both checks must pass to hand off; if either is false, control falls through to the
        // direct load below.
        if ((Boolean) ys.k.d()) {
            if ((Boolean) r.d.c.a(pr.B8)) {
                ua0.b.execute(new BannerAdTask(context, request, listener));
                return;
            }
        }
        new k50(context, adSize,
                request.a, 0).a(listener);
    }

    public BannerAdLoader(w2_2 adConfig) {
        this.adConfig = adConfig;
    }
}
