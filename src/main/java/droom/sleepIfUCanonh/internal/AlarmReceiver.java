/*
 * Receives the app's alarm broadcasts and dispatches on the action: a killed alarm posts a
 * silenced notification, a cancelled snooze clears snooze state, and a firing alarm is decoded,
 * checked for lateness, disabled or rescheduled, and handed to the AlarmKlaxon service. onReceive
 * first takes the shared CPU wake lock through WakeLockHelper. It then either runs handleIntent
 * directly or, where asynchronous receivers are supported, posts a ReceiveRunnable carrying this
 * receiver, the context, the intent and the goAsync result to AsyncHandler. Each branch except the
 * successful firing path releases the wake lock itself; the firing path leaves it held.
 */
package droom.sleepIfUCanonh.internal;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;

import droom.sleepIfUCanonh.R;
import droom.sleepIfUCanonh.activity.DismissActivity;
import droom.sleepIfUCanonh.activity.SettingActivity;
import droom.sleepIfUCanonh.db.Alarm;
import droom.sleepIfUCanonh.db.AlarmScheduler;
import droom.sleepIfUCanonh.utils.AlarmSettings;
import droom.sleepIfUCanonh.utils.AppUtils;
import droom.sleepIfUCanonh.utils.Constants;
import droom.sleepIfUCanonh.utils.FileLogger;
import droom.sleepIfUCanonh.utils.Logger;

public class AlarmReceiver extends BroadcastReceiver {
    /**
     * Set to true at the start of every onReceive; nothing in this class sets it back to false.
     */
    public static boolean handlingAlarm = false;

    @Override
    public void onReceive(final Context context, final Intent intent) {
        handlingAlarm = true;
        // Each received broadcast marks the dismiss screen as not yet dismissed.
        DismissActivity.isDismissed = false;
        Logger.logError("onReceive : service flag init");

        Crashlytics.log("AlarmReceiver");
        AlarmSettings.getInstance().setActive(true);

        if (AppUtils.isAsyncReceiverSupported()) {
            // Offload the work to a background thread; the pending result is finished there
            final PendingResult result = goAsync();
            // The lock is taken before posting so the CPU stays awake until the background work
            // runs; acquireCpuWakeLock returns early if the shared lock is already held, so
            // repeated broadcasts do not stack locks.
            WakeLockHelper.acquireCpuWakeLock(context);

            // FileLogger.getInstance() is called and its result discarded before every static
            // writeEvent call, here and throughout the class.
            FileLogger.getInstance();
            FileLogger.writeEvent(System.currentTimeMillis(), Constants.nullValue, "AlarmReceiver : Wakelock acquire, intent: " + intent.getAction());

            AsyncHandler.post(new ReceiveRunnable(this, context, intent, result));

        } else {
            // The synchronous path does the same acquire and log, then handles the intent on the
            // receiving thread.
            WakeLockHelper.acquireCpuWakeLock(context);

            FileLogger.getInstance();
            FileLogger.writeEvent(System.currentTimeMillis(), Constants.nullValue, "AlarmReceiver : Wakelock acquire, intent: " + intent.getAction());
            handleIntent(context, intent);
        }

    }

    /**
     * Compares the action against three fixed strings; any other action falls to the last branch,
     * which only releases the wake lock.
     */
    final void handleIntent(final Context context, final Intent intent) {
        if ("droom.sleepIfUCanonh.alarm_killed".equals(intent.getAction())) {
            // The alarm was killed; show the silenced notification
            Alarm alarm = intent.getParcelableExtra("intent.extra.alarm.droom.sleepIfUCanonh");
            // Defaults to -1 when the extra is absent; the value is only formatted into the
            // notification text.
            int timeout = intent.getIntExtra("droom.sleepIfUCanonh.alarm_killed_timeout", -1);
            showSilencedNotification(context, alarm, timeout);

            // showSilencedNotification already releases the lock when the alarm is null; this
            // second release then does nothing, because the helper clears its field after the
            // first release.
            WakeLockHelper.releaseCpuWakeLock(context);

            FileLogger.getInstance();
            FileLogger.writeEvent(System.currentTimeMillis(), Constants.nullValue, "AlarmReceiver : Wakelock release, alarm killed");

        }
        else if ("droom.sleepIfUCanonh.cancel_snooze".equals(intent.getAction())) {
            Alarm alarm = null;

            // Parse the alarm from the intent
            if (intent.hasExtra("intent.extra.alarm.droom.sleepIfUCanonh")) {
                alarm = intent.getParcelableExtra("intent.extra.alarm.droom.sleepIfUCanonh");
                Logger.logError("Receiver, alarm.photoPath: " + alarm.photoPath);
            }

            if (alarm != null) {
                Logger.logError("handleIntent,CancelSnooze, alarm != null");
                // Cancels this alarm's snooze, recomputes the next scheduled alert, then resets
                // the stored snooze limit for this id to -1.
                AlarmScheduler.cancelSnooze(context, alarm.alarmId);
                AlarmScheduler.updateNextAlert(context);
                AlarmSettings.getInstance().setSnoozeLimit(alarm.alarmId, -1);
            } else {
                // The alarm could not be parsed, so clear the snooze state
                Logger.logError("handleIntent,CancelSnooze, Unable to parse Alarm from intent.");
                AlarmScheduler.snooze(context, -1, -1);
            }
            Toast.makeText(context, R.string.alarm_dismissed, Toast.LENGTH_SHORT) .show();
            // Don't need to hold wakelock any longer.
            WakeLockHelper.releaseCpuWakeLock(context);
            FileLogger.getInstance();
            FileLogger.writeEvent(System.currentTimeMillis(), Constants.nullValue, "AlarmReceiver : Wakelock release, alarm dismissed");

        } else if ("droom.sleepIfUCanonh.ALARM_ALERT".equals(intent.getAction())) {
            // The received intent contains the specific alarm that fired.
            Logger.logError("AlarmReceiver received intent: " + intent.getAction());
            FileLogger.getInstance();
            FileLogger.writeEvent(System.currentTimeMillis(), null, "AlarmReceiver: received alarm fire intent");

            // Clears any outstanding alarm notification before the new alarm is handled.
            AlarmScheduler.cancelNotification(context);

            // Parse the alarm from the intent
            Alarm alarm = null;
            // The alarm arrives as raw parcel bytes rather than a Parcelable extra; the bytes are
            // loaded into a pooled Parcel, rewound to position 0 because unmarshall leaves the
            // position at the end, read through Alarm.CREATOR, and the Parcel is returned to the
            // pool.
            byte[] alarmRaw = intent.getByteArrayExtra("intent.extra.alarm_raw.droom.sleepIfUCanonh");
            if (alarmRaw != null) {
                Parcel in = Parcel.obtain();
                in.unmarshall(alarmRaw, 0, alarmRaw.length);
                in.setDataPosition(0);
                alarm = Alarm.CREATOR.createFromParcel(in);
                in.recycle();
            }

            if (alarm == null) {
                Logger.logError("Failed to parse the alarm from the intent");
                FileLogger.getInstance();
                FileLogger.writeEvent(System.currentTimeMillis(), null, "AlarmReceiver: failed to parse current alarm");

                // Even when the alarm cannot be read, the next alert is recomputed before the wake
                // lock is released and handling stops.
                AlarmScheduler.updateNextAlert(context);
                WakeLockHelper.releaseCpuWakeLock(context);
                FileLogger.getInstance();
                FileLogger.writeEvent(System.currentTimeMillis(), Constants.nullValue, "AlarmReceiver : Wakelock release, alarm parse fail");

                return;
            }

            if (alarm != null) {
                FileLogger.getInstance();
                FileLogger.writeEvent(System.currentTimeMillis(), alarm.alarmId, "AlarmReceiver: Alarm Info");
                FileLogger.getInstance();
                FileLogger.writeEvent(System.currentTimeMillis(), alarm.alarmId, "AlarmReceiver: Alarm Type: " + alarm.turnOffMode);
                FileLogger.getInstance();
                FileLogger.writeEvent(System.currentTimeMillis(), alarm.alarmId, "AlarmReceiver: Alarm target time: " + alarm.hour + ":" + alarm.minutes);
                FileLogger.getInstance();
                FileLogger.writeEvent(System.currentTimeMillis(), alarm.alarmId, "AlarmReceiver: Alarm Vib: " + alarm.vibrate);
            }

            // Positive when the alarm is late, negative when early: an alarm set for 07:00:00
            // received at 07:20:00 gives 1,200,000 ms.
            long delayedTime = System.currentTimeMillis() - alarm.alarmTime;
            Logger.logError("AlarmReceiver: alarm delayed time: " + delayedTime);

            // Bails only when both conditions hold: the alarm is more than 15 minutes (900,000 ms)
            // off in either direction, and the intent carries restarted=true. The 20-minute
            // example bails only with that flag; without it the alarm still rings.
            if ((delayedTime > 15 * 60 * 1000 || delayedTime < -15 * 60 * 1000) && intent.getBooleanExtra("restarted", false) == true ) {
                FileLogger.getInstance();
                FileLogger.writeEvent(System.currentTimeMillis(), alarm.alarmId, "AlarmReceiver: Alarm bailed!!"  + " alarm.time: " + alarm.alarmTime + "/" + Logger.formatTime(alarm.alarmTime)  + ", delayed by " + (delayedTime / 1000) + "s");
                AppUtils.handleDelayedAlarm(context, delayedTime);
                Logger.logError("AlarmReceiver: alarm bailed!!");
                WakeLockHelper.releaseCpuWakeLock(context);
                return;
            }

            // Disable non repeating alarms
            AlarmScheduler.cancelSnooze(context, alarm.alarmId);

            // One-shot alarms are switched off in the scheduler, while repeating alarms stay
            // enabled and the next alert is recomputed; in both cases the snooze for this id was
            // cancelled just before.
            if (!alarm.daysOfWeek.isRepeating()) {
                AlarmScheduler.setEnabled(context, alarm.alarmId, false);
            } else {
                AlarmScheduler.updateNextAlert(context);
            }
            // Close dialogs and window shade
            Intent closeDialogs = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            context.sendBroadcast(closeDialogs);

            // AlarmKlaxon receives the decoded alarm as a Parcelable and the incoming snoozeLimit
            // (-1 if absent); the wake lock is not released on this path.
            Intent klaxonIntent = new Intent(context, AlarmKlaxon.class);
            klaxonIntent.putExtra("intent.extra.alarm.droom.sleepIfUCanonh", alarm);

            int snoozeLimit = intent.getIntExtra("snoozeLimit",-1);
            klaxonIntent.putExtra("snoozeLimit", snoozeLimit);
            context.startService(klaxonIntent);

        } else {
            // Unrecognized actions do no work except releasing the wake lock.
            WakeLockHelper.releaseCpuWakeLock(context);
            FileLogger.getInstance();
            FileLogger.writeEvent(System.currentTimeMillis(), Constants.nullValue, "AlarmReceiver : Wakelock release, intent bail");

        }
    }

    private NotificationManager getNotificationManager(final Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Updates the notification if the alarm has been silenced
     */
    private void showSilencedNotification(final Context context, final Alarm alarm, final int timeout) {
        NotificationManager nm = getNotificationManager(context);
        if (alarm == null) {
            // Without an alarm there is nothing to show; just release the wakelock
            WakeLockHelper.releaseCpuWakeLock(context);
            FileLogger.getInstance();
            FileLogger.writeEvent(System.currentTimeMillis(), Constants.nullValue, "AlarmReceiver : Wakelock release, updateNoti");

        } else {

            String title = context.getResources().getString(R.string.app_name);
            // The silenced message is built from a string resource with timeout as its format
            // argument.
            String label = context.getResources().getString(R.string.alarm_alert_alert_silenced, timeout);

            Intent intent = new Intent(context, SettingActivity.class);

            // Using alarmId as the request code gives each alarm its own PendingIntent to
            // SettingActivity.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, alarm.alarmId, intent, PendingIntent.FLAG_IMMUTABLE);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context).setContentTitle(title) .setContentText(label) .setSmallIcon(R.drawable.stat_notify_alarm) .setTicker(label) .setOngoing(false) .setAutoCancel(true) .setContentIntent(pendingIntent) .setPriority(Notification.PRIORITY_DEFAULT);

            // Cancelling and then notifying under the same alarmId replaces any earlier
            // notification for that alarm; AppUtils.onChannel is handed the built notification
            // with the "alarm" name.
            nm.cancel(alarm.alarmId);
            nm.notify(alarm.alarmId, AppUtils.onChannel(context, builder.build(), "alarm"));
        }
    }
}
