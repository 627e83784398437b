// Stand-in for the app's own interstitial loader (interstitial.InterstitialManager): no ad loads.
package interstitial;

import android.app.Activity;

public class InterstitialManager {

    public static InterstitialManager instance;

    public final Activity activity;

    public InterstitialManager(Activity activity) {
        this.activity = activity;
    }

    public static void init(Activity activity) {
        instance = new InterstitialManager(activity);
    }

    public static InterstitialManager getInstance() {
        return instance;
    }

    public void load() {
    }
}
