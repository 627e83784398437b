// Stand-in for the Google ads SDK's start-up manager (obfuscated t2.t2_2): start-up has nothing to
// load, so it only runs the queued callbacks.
package t2;

import android.content.Context;
import android.os.RemoteException;

import com.google.android.gms.internal.ads.o10;

import java.util.ArrayList;

import r2.b_2;

public final class t2_2 {

    public static final t2_2 instance = new t2_2();

    public final Object a = new Object();
    public final ArrayList<b_2> b = new ArrayList<b_2>();
    public boolean c;
    public boolean d;
    public final Object e = new Object();
    public final Service f = new Service();

    public static t2_2 c() {
        return instance;
    }

    /** Connects to the ads service; the stand-in has none. */
    public void a(Context context) throws RemoteException {
    }

    /** Runs and drops the queued callbacks. */
    public void b() {
        synchronized (a) {
            for (b_2 callback : b) {
                callback.a();
            }
            b.clear();
        }
    }

    /** Finishes start-up. */
    public void e(Context context) {
        synchronized (a) {
            c = false;
            d = true;
        }
        b();
    }

    public static final class Service {
        public void z3(s2_2 listener) throws RemoteException {
        }

        public void Q0(o10 creator) throws RemoteException {
        }
    }
}
