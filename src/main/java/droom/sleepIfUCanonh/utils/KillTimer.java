/*
 * Countdown timer that, when it finishes and no alarm is being handled, ends the app's processes.
 * If AppUtils.isForceKillEnabled returns true, it logs a "force kill" event and kills its own
 * process. Otherwise it asks the ActivityManager to kill the package's background processes. Ticks
 * do nothing.
 */
package droom.sleepIfUCanonh.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.CountDownTimer;

import com.crashlytics.android.Crashlytics;
import droom.sleepIfUCanonh.internal.AlarmReceiver;

final class KillTimer extends CountDownTimer {
    final Context context;

    KillTimer(long startTime, long interval, Context context) {
        super(startTime, interval);
        this.context = context;
    }
    @Override
    public void onTick(long millisUntilFinished) {
        return;
    }
    @Override
    public void onFinish() {
        try {
            boolean forceKill = AppUtils.isForceKillEnabled(context);
            // AlarmReceiver.handlingAlarm is read when the timer finishes, not when it starts.
            if (!AlarmReceiver.handlingAlarm) {
                if (forceKill) {
                    // Constants.nullValue makes this an EVENT line. The write has to come before
                    // killProcess, because nothing runs after that call.
                    FileLogger.getInstance().writeEvent(System.currentTimeMillis(), Constants.nullValue, "force kill");
                    android.os.Process.killProcess(android.os.Process.myPid());
                } else {
                    ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
                    am.killBackgroundProcesses(context.getPackageName());
                }
            }
        } catch (Exception e) {
            // Any exception raised while finishing is reported to Crashlytics and logged, so it
            // does not leave onFinish.
            Crashlytics.logException(e);
            Logger.logError(e.toString());
            e.printStackTrace();
        }
    }
}
