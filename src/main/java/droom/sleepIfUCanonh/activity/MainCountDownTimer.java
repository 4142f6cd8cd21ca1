/*
 * Countdown that ignores its ticks and, when it runs out, refreshes the app's alarms through
 * AppUtils using the application context.
 */
package droom.sleepIfUCanonh.activity;

import android.os.CountDownTimer;

import droom.sleepIfUCanonh.utils.AppUtils;
import droom.sleepIfUCanonh.utils.Logger;

class MainCountDownTimer extends CountDownTimer {
    final MainActivity activity;

    MainCountDownTimer(MainActivity activity, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.activity = activity;
    }

    public void onTick(long millisUntilFinished) {
    }

    /**
     * Any exception is logged and not rethrown, so it does not propagate out of the timer
     * callback.
     */
    public void onFinish() {
        try {
            AppUtils.refreshAlarms(this.activity.getApplicationContext());
        } catch (Exception e) {
            Logger.logError(e.toString());
            e.printStackTrace();
        }

    }
}
