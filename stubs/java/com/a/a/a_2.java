// Stand-in for Crashlytics under its obfuscated name (a = log, a(Throwable) = logException).
package com.a.a;

import com.crashlytics.android.Crashlytics;

public class a_2 {
    public static void a(String msg) {
        Crashlytics.log(msg);
    }

    public static void a(int priority, String tag, String msg) {
        Crashlytics.log(priority, tag, msg);
    }

    public static void a(Throwable throwable) {
        Crashlytics.logException(throwable);
    }
}
