// Stand-in for the app's own ad part (ads.AdViewHost): a view that can load a banner.
package ads;

import m2.e;

public interface AdViewHost {
    void loadAd(e request);
}
