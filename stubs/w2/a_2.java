// Stand-in for the Google ads SDK's interstitial ad (obfuscated w2.a_2): no ad ever loads, so a
// load reports a failure and the caller goes on without one.
package w2;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.m_2;

import m2.e;
import m2.i_2;

public abstract class a_2 {

    public static void b(Context context, String adUnitId, e request, b_2 callback) {
        // This stub fails at once on the calling thread, while the SDK loads the ad asynchronously
        // and calls back later.
        callback.i(new i_2("No ad to show."));
    }

    /** Sets the callback of the shown ad. */
    public abstract void c(m_2 callback);

    /** Shows the ad. */
    public abstract void e(Activity activity);
}
