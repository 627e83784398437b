// Stand-in for the app's own promotion settings (ads.AdConfig): the promoted apps show a
// placeholder icon and open their store page.
package ads;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.daltalor.colorbook.princess.R;

public class AdConfig {

    public static String analyticsTag = "";
    public static String adNetwork = "";
    public static String adSource = "";
    public static String sourceTag = "";
    public static boolean isGoogleMarket;

    public final App[] apps = { new App(1, "com.example.kidsapp") };

    public static String getReferrerSuffix() {
        return "&referrer=utm_source%3D" + analyticsTag;
    }

    public int getAppIcon(int id) {
        return R.drawable.promo_app;
    }

    /** Opens the store page of the app with this id (the first app when none has it). */
    public void openApp(Activity activity, int id) {
        App app = apps[0];
        for (App a : apps) {
            if (a.id == id) {
                app = a;
            }
        }
        Uri uri = Uri.parse("market://details?id=" + app.packageName + getReferrerSuffix());
        activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

    public static final class App {
        public final int id;
        public final String packageName;

        public App(int id, String packageName) {
            this.id = id;
            this.packageName = packageName;
        }
    }
}
