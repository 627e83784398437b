// Stand-in for the Google ads SDK's background start-up task (obfuscated t2.q2_2).
package t2;

import android.content.Context;

public class q2_2 implements Runnable {

    public final t2_2 manager;
    public final Context context;

    public q2_2(t2_2 manager, Context context) {
        this.manager = manager;
        this.context = context;
    }

    @Override
    public void run() {
        manager.e(context);
    }
}
