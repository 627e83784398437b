// Stand-in for the app's own ad scheduler (ads.AdManager): keeps the ad times and the promoted
// apps (none).
package ads;

import android.content.Context;

public class AdManager {

    public static int currentAppIndex;
    public static long nextAdTime;
    public static long adCooldownMillis;
    public static int[] promoApps = new int[0];

    public static void init(Context context, long firstDelayMillis, long cooldownMillis) {
        currentAppIndex = context.getSharedPreferences("ads_status", Context.MODE_PRIVATE)
                .getInt("current_app_index", 0);
        configure(context, firstDelayMillis, cooldownMillis);
    }

    public static void configure(Context context, long firstDelayMillis, long cooldownMillis) {
        nextAdTime = System.currentTimeMillis() + firstDelayMillis;
        adCooldownMillis = cooldownMillis;
    }
}
