// Stand-in for a crash-reporting wrapper (ErrorReporter): breadcrumbs and exceptions go to the Crashlytics stand-in (android.util.Log).
package com.analytics.tracker;

import com.crashlytics.android.Crashlytics;

public class ErrorReporter {
    public static void log(String msg) {
        Crashlytics.log(msg);
    }
}
