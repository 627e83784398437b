// Stand-in for the Google ads SDK's interstitial load callback (obfuscated w2.b_2):
// k(ad) loaded, i(error) failed.
package w2;

import m2.i_2;

public abstract class b_2 {

    public void k(Object ad) {
    }

    public void i(i_2 error) {
    }
}
