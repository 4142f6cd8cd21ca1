/*
 * Carries out the confirmed deletion of the alarm open in SetAlarmActivity. It logs an analytics
 * event and a file log entry, deletes the alarm, then closes the editor.
 */
package droom.sleepIfUCanonh.activity;

import android.content.DialogInterface;

import droom.sleepIfUCanonh.db.AlarmScheduler;
import droom.sleepIfUCanonh.utils.AppUtils;
import droom.sleepIfUCanonh.utils.FileLogger;

class DeleteAlarmDialogListener implements DialogInterface.OnClickListener {
    final SetAlarmActivity activity;

    DeleteAlarmDialogListener(SetAlarmActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The alarm is read before deleteAlarm runs, so the event is built from the alarm while it
        // still exists.
        AppUtils.logAlarmEvent(activity.getApplicationContext(), AlarmScheduler.getAlarm(activity.getContentResolver(), activity.alarmId), "delete_alarm");

        FileLogger.getInstance();
        FileLogger.writeEvent(System.currentTimeMillis(), Integer.valueOf(activity.alarmId), "Delete alarm");

        AlarmScheduler.deleteAlarm(activity, activity.alarmId);

        // Finishing after the delete keeps the editor from still showing the removed alarm.
        activity.finish();
    }
}
