// Stand-in for the app's own ad settings (settings.AdSettings): ads are off.
package settings;

public class AdSettings {

    public static long firstLaunchTime;
    public static long lastAdShownTime;
    public static long adIntervalMillis;

    public static boolean isAdEnabled() {
        return false;
    }
}
