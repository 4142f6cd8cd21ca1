// Stand-in for a crash-reporting wrapper (ErrorReporter): breadcrumbs and exceptions go to the Crashlytics stand-in (android.util.Log).
package com.errors.reporting;

import com.crashlytics.android.Crashlytics;

public class ErrorReporter {
    public static void report(Throwable throwable) {
        Crashlytics.logException(throwable);
    }
}
