package droom.sleepIfUCanonh.internal;

import android.content.Intent;

import droom.sleepIfUCanonh.utils.Constants;
import droom.sleepIfUCanonh.utils.FileLogger;

import java.util.TimerTask;

/**
 * WakeLockService's in-process timer: at the set time it sends the alarm, as marshalled bytes, to
 * AlarmReceiver the way AlarmManager would, then ends the service. The shared CPU wake lock the
 * service took stays held for AlarmReceiver, which releases it when it is done with the alarm.
 */
class AlarmTimerTask extends TimerTask {
    final WakeLockService service;
    final long atTimeMillis;
    final byte[] alarmRaw;

    AlarmTimerTask(final WakeLockService service, final long atTimeMillis, final byte[] alarmRaw) {
        this.service = service;
        this.atTimeMillis = atTimeMillis;
        this.alarmRaw = alarmRaw;
    }

    @Override
    public void run() {
        FileLogger.getInstance();
        FileLogger.writeEvent(System.currentTimeMillis(), Constants.nullValue, "WakeLockService : timer fired for " + atTimeMillis);

        Intent intent = new Intent(service, AlarmReceiver.class);
        intent.setAction("droom.sleepIfUCanonh.ALARM_ALERT");
        intent.putExtra("intent.extra.alarm_raw.droom.sleepIfUCanonh", alarmRaw);
        service.sendBroadcast(intent);
        service.stopSelf();
    }
}
