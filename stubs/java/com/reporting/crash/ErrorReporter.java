// Stand-in for a crash-reporting wrapper (ErrorReporter): breadcrumbs and exceptions go to the Crashlytics stand-in (android.util.Log).
package com.reporting.crash;

import com.crashlytics.android.Crashlytics;

public class ErrorReporter {
    public static void log(String msg) {
        Crashlytics.log(msg);
    }

    public static void logException(Throwable throwable) {
        Crashlytics.logException(throwable);
    }
}
