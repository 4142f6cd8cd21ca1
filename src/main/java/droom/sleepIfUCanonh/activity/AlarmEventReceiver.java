/*
 * Reacts to broadcasts for the DismissActivity that registered it. On screen-off it restarts
 * vibration, but only while the alarm service is still running and the shown alarm vibrates. For
 * any other action it reads an Alarm extra and dismisses the screen only when that alarm's id
 * matches the shown one.
 */
package droom.sleepIfUCanonh.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import droom.sleepIfUCanonh.db.Alarm;
import droom.sleepIfUCanonh.utils.AlarmSettings;
import droom.sleepIfUCanonh.utils.Logger;

class AlarmEventReceiver extends BroadcastReceiver {
    final DismissActivity activity;

    AlarmEventReceiver(DismissActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
            Logger.logError("Intent.ACTION_SCREEN_OFF");
            if (!DismissActivity.taskServiceStopped && activity.alarm.vibrate)
                AlarmSettings.getInstance().startVibration(context);
        } else {
            Alarm alarm = intent.getParcelableExtra("intent.extra.alarm.droom.sleepIfUCanonh");
            // A null extra or a different alarm id is ignored, so broadcasts for other alarms
            // leave this screen as it is.
            if (alarm != null && activity.alarm.alarmId == alarm.alarmId) {
                activity.handleDismiss(true, 0);
            }
        }
    }
}
