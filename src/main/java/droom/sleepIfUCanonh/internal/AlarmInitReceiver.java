/*
 * Restores alarm scheduling when a broadcast such as boot completed or time changed arrives.
 * onReceive first drops time changes that come too close to the last recorded one. It then runs
 * restartAlarm either on a background handler through goAsync or directly. On the first
 * boot-completed broadcast of the process, restartAlarm re-sends an undismissed alarm from the
 * "restartAlarm" preferences to AlarmReceiver. Every other action disables expired alarms and
 * reschedules the next alert.
 */
package droom.sleepIfUCanonh.internal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcel;

import droom.sleepIfUCanonh.db.Alarm;
import droom.sleepIfUCanonh.db.AlarmScheduler;
import droom.sleepIfUCanonh.utils.AppUtils;
import droom.sleepIfUCanonh.utils.Constants;
import droom.sleepIfUCanonh.utils.FileLogger;
import droom.sleepIfUCanonh.utils.Logger;

public class AlarmInitReceiver extends BroadcastReceiver {
	/**
	 * Static, so it lasts only as long as the process. A second boot-completed broadcast in the
	 * same process takes the reschedule branch instead.
	 */
	static boolean bootFlag = true;

	@Override
	public void onReceive(final Context context, final Intent intent) {                
		/* Setup the next alarm */

		String action = intent.getAction();
		Logger.logError("AlarmInitReceiver" + action);
		if (action != null) {
			if (intent.getAction().equals(Intent.ACTION_TIME_CHANGED)) {

				SharedPreferences prefs = context.getSharedPreferences(
						"AlarmClock", Context.MODE_PRIVATE);

				// The stored time changes only when a change falls outside the window, so the
				// window is counted from the last recorded change. With nothing stored, the
				// default 0 makes the gap huge, so the first change is always recorded.
				long pastTime = prefs.getLong("action_tie_set_time", 0);
				long nowTime = System.currentTimeMillis();

				long gap = nowTime - pastTime;
				Logger.logError("gap:" + gap);
				// Ignore time changes within 15 minutes of the last one
				if (gap <= 15 * 60 * 1000 && gap >= -15 * 60 * 1000) {
					// Both ends are inclusive: a gap of exactly 900000 ms or -900000 ms is still
					// ignored. Ignored changes only refresh state and never reach restartAlarm.
					AppUtils.refreshAlarmState(context);
					return;

				} else {
					SharedPreferences.Editor e = prefs.edit();
					e.putLong("action_tie_set_time", nowTime);
					e.apply();
				}

			}
		}
        if (AppUtils.isAsyncReceiverSupported()) {
            // The PendingResult goes to the posted task, which keeps the broadcast open after
            // onReceive returns.
            final PendingResult result = goAsync();
            FileLogger.getInstance();
            FileLogger.writeEvent(System.currentTimeMillis(), Constants.nullValue, "AlarmInitReceiver : Alarm restart: intent " + intent
                    .getAction());
            AsyncHandler.post(new AlarmInitTask(this, action, context, result));
        } else {
            FileLogger.getInstance();
            FileLogger.writeEvent(System.currentTimeMillis(), Constants.nullValue, "AlarmInitReceiver : Alarm restart: intent " + intent
                    .getAction());
            restartAlarm(action, context);
        }
	}

	final void restartAlarm(String action, Context context) {

        Logger.logError("restartAlarm start, bootFlag:" + bootFlag);

        if (action.equals(android.content.Intent.ACTION_BOOT_COMPLETED) && bootFlag) {
            bootFlag = false;
            AlarmScheduler.snooze(context, -1, -1L);
            SharedPreferences prefs = context.getSharedPreferences(
                    "restartAlarm", Context.MODE_PRIVATE);
            // With nothing stored, the defaults (id -1, dismissed true, ring time 0) mean no alarm
            // is restarted.
            int id = prefs.getInt("id", -1);
            boolean isDismissed = prefs.getBoolean("isDismissed", true);
            long ringTime = prefs.getLong("ringTime", 0);

            Logger.logError("#######restart complete , id : " + id + ", isDismissed : " + isDismissed);

            if (!isDismissed) {
                Alarm alarm = AlarmScheduler.getAlarm(context.getContentResolver(), id);

                Bundle bundle = new Bundle();
                // When the restart conditions fail, the record is marked dismissed, so a later
                // boot does not try it again.
                if (alarm != null && isWithinThirtyMinutes(ringTime)) {
                    Logger.logError("### alarm.time:" + alarm.alarmTime + ", alarm.hour:" + alarm.hour + ",alarm.min:" + alarm.minutes + ",rangTime:" + ringTime);
                    Logger.logError("#######is in thirty minute");
                    FileLogger.getInstance();
                    FileLogger.writeEvent(System.currentTimeMillis(),
                            Constants.nullValue, "Alarm #" + id + " rang less than 30 mins ago. Restart mission");

                    bundle.putBoolean("alarmRestart", true);
                    if (alarm.turnOffMode == 1
                            || alarm.turnOffMode == 4) {
                        alarm.turnOffMode = 2;
                        alarm.photoPath = "99";
                    }
                    AppUtils.setPendingDialog(context, 11, true);
                    // AlarmReceiver measures the delay from alarmTime, which a repeating alarm stores as 0;
                    // the time it rang is what the restart is measured from.
                    alarm.alarmTime = ringTime;

                    // Re-send the alarm so that it rings again
                    Intent in = new Intent(context, AlarmReceiver.class);
                    // The alarm travels as marshalled parcel bytes, so AlarmReceiver must read
                    // them back with the same Alarm parcel layout. The Parcel is recycled only
                    // after marshall has copied out the bytes.
                    Parcel out = Parcel.obtain();
                    alarm.writeToParcel(out, 0);
                    out.setDataPosition(0);
                    in.putExtra("intent.extra.alarm_raw.droom.sleepIfUCanonh", out.marshall());
                    out.recycle();
                    in.putExtra("restarted", true);
                    in.setAction("droom.sleepIfUCanonh.ALARM_ALERT");
                    context.sendBroadcast(in);

                } else {
                    FileLogger.getInstance();
                    FileLogger.writeEvent(System.currentTimeMillis(),
                            id, "Alarm #" + id + " is null or above 30 min diff.");

                    bundle.putBoolean("alarmRestart", false);
                    Logger.logError("#######is out thirty minute or alarm is null");
                    SharedPreferences.Editor e = prefs.edit();
                    e.putBoolean("isDismissed", true);
                    e.apply();
                    AppUtils.refreshAlarmState(context);
                }
                AppUtils.logEvent(context, "phone_restarted_alarm_ring", bundle);
            }
        } else {
            // Every non-boot action ends here, including time changes that were recorded.
            AlarmScheduler.disableExpiredAlarms(context);
            AlarmScheduler.updateNextAlert(context);
            Logger.logError("#######restartAlarm finished");
            AppUtils.refreshAlarmState(context);
        }
	}

	private boolean isWithinThirtyMinutes(long ringTime) {
		// Only a ring strictly within the last 30 minutes counts. One that rang 10 minutes ago
		// gives 600000 ms and returns true, while a ring time of 0 or one in the future returns
		// false.
		long delayedTime = System.currentTimeMillis() - ringTime;
		Logger.logError("####restartAlarm delayed Time:" + delayedTime);
		if (delayedTime > 0 && delayedTime < 30 * 60 * 1000L)
			return true;
		return false;
    }
}
