/*
 * Reads the MARKET string from the app's manifest meta-data and answers which store this build
 * targets. Every check re-reads the meta-data through getMarket. If the package lookup fails, the
 * result is an empty string, so every store test then returns false.
 */
package ads;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * The store this build is for, read from the MARKET meta-data of the manifest
 * ("GOOGLE_MARKET" or "AMAZON_MARKET").
 */
public final class MarketUtils {

    public static String getMarket(Context context) {
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            // The empty-string default makes a missing key compare unequal to both store names.
            return ai.metaData.getString("MARKET", "");
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getMarketName(Context context) {
        return getMarket(context);
    }

    public static boolean isAmazonMarket(Context context) {
        return getMarket(context).equals("AMAZON_MARKET");
    }

    public static boolean isPlayStoreBuild(Context context) {
        return getMarket(context).equals("GOOGLE_MARKET");
    }

    // Only the Amazon build keeps the status bar; the others go full screen.
    public static boolean showsStatusBar(Context context) {
        return isAmazonMarket(context);
    }
}
