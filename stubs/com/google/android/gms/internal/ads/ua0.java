// Stand-in for the Google ads SDK's executors (obfuscated com.google.android.gms.internal.ads.ua0):
// each runs the task at once.
package com.google.android.gms.internal.ads;

import java.util.concurrent.Executor;

public final class ua0 {

    public static final Executor a = Runnable::run;
    public static final Executor b = Runnable::run;
}
