/*
 * Waits until an alarm's original set time and then runs an AlarmTimerTask with the raw alarm
 * bytes, holding the shared CPU wake lock in the meantime. Each start cancels any pending timer
 * first, so only the latest request stays scheduled. A null intent, or a request whose disabled id
 * equals the alarm's id, stops the service and releases the lock instead. START_REDELIVER_INTENT
 * has the system redeliver the intent if the process dies before the service stops itself.
 */
package droom.sleepIfUCanonh.internal;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Parcel;
import android.util.Log;

import droom.sleepIfUCanonh.db.Alarm;
import droom.sleepIfUCanonh.utils.Constants;
import droom.sleepIfUCanonh.utils.FileLogger;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class WakeLockService extends Service {

	private Timer timer;
	private TimerTask timerTask;
	int alarmId;
	private static Handler handler = new Handler();

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		Log.e("WakeLockService", "AlarmService");

		// 1. check intent is null. If so, stop self (this service)
		if (intent == null) {
            Log.e("WakeLockService", "Failed to parse the alarm from the intent");
			stopSelf();
			WakeLockHelper.releaseCpuWakeLock(getApplicationContext());
			return START_NOT_STICKY;
		}

		// 2. read original alarm time
		final long atTimeMillis = intent.getLongExtra("alarmy.original.set.time", 0);
        // Defaults to 0, and alarmId is also 0 when no raw bytes are present, so an intent
        // carrying neither extra matches and stops the service.
        int disabledId = intent.getIntExtra("alarmy.disabled.id", 0);

		// A time 10 seconds in the future gives a delay of about 10,000 ms; a past time is clamped
		// to 0 below.
		long delay = atTimeMillis - System.currentTimeMillis();
        Log.e("WakeLockService", "atTimeMillis : " + atTimeMillis);
        Log.e("WakeLockService", "disabledId : " + disabledId);
		Log.e("WakeLockService", "delay : " + delay);

		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(atTimeMillis);

		if (delay < 0) {
			delay = 0;
		}

		WakeLockHelper.acquireCpuWakeLock(getApplicationContext());

		FileLogger.getInstance();
		FileLogger.writeEvent(System.currentTimeMillis(), Constants.nullValue, "WakeLockService : Wakelock acquire");

		Alarm alarm = null;
        byte[] alarmRaw = intent.getByteArrayExtra("intent.extra.alarm_raw.droom.sleepIfUCanonh");
        if (alarmRaw != null) {
            Parcel in = Parcel.obtain();
            in.unmarshall(alarmRaw, 0, alarmRaw.length);
            in.setDataPosition(0);
            // The bytes are decoded the same way as in AlarmReceiver: unmarshall, rewind to 0,
            // read through CREATOR, recycle.
            alarm = Alarm.CREATOR.createFromParcel(in);
            in.recycle();
            alarmId = alarm.alarmId;
        } else {
            alarmId = 0;
        }

		// Cancelling before the disabled-id check means a disabling request also drops any task
		// scheduled by an earlier start.
		cancelTimers();

		if (disabledId == alarmId) {
			stopSelf();
			WakeLockHelper.releaseCpuWakeLock(getApplicationContext());
			return START_NOT_STICKY;
		}

		// Timer(true) runs its task on a daemon thread.
		timer = new Timer(true);
		timerTask = new AlarmTimerTask(this, atTimeMillis, alarmRaw);
		timer.schedule(timerTask, delay);
		return START_REDELIVER_INTENT;
	}

	/**
	 * Safe to call repeatedly: each part is cancelled only if present and then nulled, and purge
	 * removes cancelled tasks from the timer's queue before the timer is dropped.
	 */
	public void cancelTimers() {
		if ( this.timerTask != null ) {
			this.timerTask.cancel();
			this.timerTask = null;
		}

		if ( this.timer != null ) {
			this.timer.cancel();
			this.timer.purge();
			this.timer = null;
		}
	}

	@Override
	public void onDestroy() {
        Log.e("WakeLockService", "ondestroy");
		super.onDestroy();
	}

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

}
