/*
 * Connects ShakeSensorManager callbacks to DismissActivity. Each count change is logged and shown
 * in the shake counter view, and with mute-while-shaking on it restarts the mute countdown. The
 * finish callback logs the event and dismisses the alarm. File logging needs a non-null alarm,
 * while the counter update and the dismissal run either way.
 */
package droom.sleepIfUCanonh.activity;

import droom.sleepIfUCanonh.internal.ShakeSensorManager;
import droom.sleepIfUCanonh.utils.FileLogger;
import droom.sleepIfUCanonh.utils.Logger;

class ShakeListener implements ShakeSensorManager.ShakeCallback {
    final DismissActivity activity;

    ShakeListener(DismissActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onShakeCountChanged(int shakeCount) {
        Logger.logError("Received shakeCount : " + shakeCount);
        // Counts below 3 go to the file log with their value and exactly 3 is written as "...".
        // Higher counts are not written, so a count of 4 only updates the view.
        if (shakeCount < 3) {
            if (activity.alarm != null) {
                FileLogger.getInstance();
                FileLogger.writeEvent(System.currentTimeMillis(), activity.alarm.alarmId, "DismissActivity : shakeCount: " + shakeCount);
            }
        } else if (shakeCount == 3) {
            if (activity.alarm != null) {
                FileLogger.getInstance();
                FileLogger.writeEvent(System.currentTimeMillis(), activity.alarm.alarmId, "DismissActivity : shakeCount: " + "...");
            }
        }
        // Concatenating with "" turns the int into text; passing the int alone to setText would be
        // read as a string resource id.
        activity.shakeCountView.setText(shakeCount + "");
        // With mute-while-shaking on, every count change, not just the first, starts the mute
        // countdown again.
        if (DismissActivity.muteWhileShaking)
            activity.startMuteCountdown(3, true, false);
    }

    @Override
    public void onShakeFinished() {
        if (activity.alarm != null) {
            FileLogger.getInstance();
            FileLogger.writeEvent(System.currentTimeMillis(), activity.alarm.alarmId, "DismissActivity : shake finished");
        }
        activity.handleDismiss(false,0);
    }
}
