/*
 * Static wrappers that send messages to logcat under the tag "AlarmClock", plus a timestamp
 * formatter. Only logError checks the enabled flag, and the other log methods write every time.
 */
package droom.sleepIfUCanonh.utils;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Logger {

    /**
     * Copies Constants.loggingEnabled once, when Logger is initialized, so later changes to that
     * field have no effect here.
     */
    public static final boolean enabled = Constants.loggingEnabled;

    /**
     * Writes a message of the given level to logcat.
     */
    public static void logVerbose(String message) {
        Log.v("AlarmClock", message);
    }

    public static void debug(String message) {
        Log.d("AlarmClock", message);
    }

    public static void logInfo(String message) {
        Log.i("AlarmClock", message);
    }

    public static void logError(String message) {
    	if(enabled)
            Log.e("AlarmClock", message);
    }

    public static void logException(String message, Exception e) {
        Log.e("AlarmClock", message, e);
    }

    /**
     * Uses the device's default time zone and leaves out the milliseconds that FileLogger entries
     * include.
     */
    public static String formatTime(long timeInMillis) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(new Date(timeInMillis));
    }
}
