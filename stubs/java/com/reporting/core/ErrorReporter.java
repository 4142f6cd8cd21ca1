// Stand-in for a crash-reporting wrapper (ErrorReporter): breadcrumbs and exceptions go to the Crashlytics stand-in (android.util.Log).
package com.reporting.core;

import com.crashlytics.android.Crashlytics;

public class ErrorReporter {
    public static void logActivity(String activityName) {
        Crashlytics.log(activityName);
    }
}
