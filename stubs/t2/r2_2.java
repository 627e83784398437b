// Stand-in for the Google ads SDK's other background start-up task (obfuscated t2.r2_2): runs as q2_2.
package t2;

import android.content.Context;

public final class r2_2 extends q2_2 {

    public r2_2(t2_2 manager, Context context) {
        super(manager, context);
    }
}
