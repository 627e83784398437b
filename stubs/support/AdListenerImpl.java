// Stand-in for the app's own banner listener (support.AdListenerImpl): nothing to do without ads.
package support;

import androidx.fragment.app.m_2;

public class AdListenerImpl extends m_2 {

    public AdListenerImpl() {
        super(0);
    }
}
