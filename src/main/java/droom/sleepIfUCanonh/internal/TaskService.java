/*
 * Keeps the alarm's dismiss screen in front while an alarm is active. The first start with a
 * non-null intent creates a single daemon MonitorThread that uses the alarm and snooze limit from
 * that intent. The thread loops every 900 ms, or every 150 ms with the power-off setting. On each
 * pass it relaunches DismissActivity when that activity is paused or when a foreground app matches
 * blockedProcessKeywords, restarts AlarmKlaxon if it is not running, and in shake mode relaunches
 * when the shake sensor value stops changing. onDestroy marks DismissActivity as stopping and asks
 * the thread to stop. State is shared through static fields of DismissActivity, AlarmKlaxon and
 * ShakeSensorManager.
 */
package droom.sleepIfUCanonh.internal;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;

import droom.sleepIfUCanonh.activity.DismissActivity;
import droom.sleepIfUCanonh.db.Alarm;
import droom.sleepIfUCanonh.utils.AppUtils;
import droom.sleepIfUCanonh.utils.Constants;
import droom.sleepIfUCanonh.utils.FileLogger;
import droom.sleepIfUCanonh.utils.Logger;

public class TaskService extends Service {
    protected Alarm alarm;
    private MonitorThread monitor;

    /**
     * Passed to AppUtils.isBlockedAppInForeground on every pass; a positive result triggers a
     * relaunch of the dismiss screen.
     */
    private final String[] blockedProcessKeywords = {
            "launcher",
            "home",
            "control",
            "task",
            "kill",
            "setting",
            "phone",
            "contact",
            "searchbox",
            "audio",
            "sound",
            "manager",
            "dial",
            "install",
            "lmk",
            "calc",
    };

    /**
     * Set once in onCreate from the "new_power_off_setting" preference and never cleared; it
     * chooses the faster loop and the repeated dialog closing.
     */
    private boolean powerOffEnabled = false;

    class MonitorThread extends Thread {
        /**
         * requestStop clears this flag; the loop checks it at the top of each pass and before two
         * of the relaunches, so at most one more pass runs after a stop request.
         */
        private boolean running = false;
        private boolean foregroundBlocked = false;

        public MonitorThread(boolean running) {
            this.running = running;
        }

        public void requestStop() {
            this.running = false;
        }

        @Override
        public void run() {
            super.run();

            // A single Intent is reused for every relaunch: its extras are overwritten each time
            // and its flags only accumulate, so after one shake relaunch CLEAR_TOP stays set on
            // all later launches.
            Intent intent = new Intent("droom.sleepIfUCanonh.DismissActivity");
            // The number of unchanged sensor readings that triggers a relaunch is 12 passes at
            // about 150 ms (roughly 1.8 s) in power-off mode, and 5 passes at about 900 ms
            // (roughly 4.5 s) otherwise.
            if (powerOffEnabled) {
                threshold = 12;
            } else {
                threshold = 5;
            }

            while (running) {
                try {
                    if (powerOffEnabled) {
                        // In power-off mode, system dialogs and the notification shade are closed
                        // on every pass.
                        sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
                        Thread.sleep(150);
                    } else {
                        Thread.sleep(900);
                    }

                    // Relaunches only while DismissActivity is paused and not stopping, and only
                    // when AppUtils allows it; lastPauseTime is stamped with each relaunch.
                    if (AppUtils.shouldRelaunchDismiss() &&
                            DismissActivity.isPaused && !DismissActivity.isStopping) {
                        intent.putExtra("intent.extra.alarm.droom.sleepIfUCanonh", alarm);
                        intent.putExtra("snoozeLimit", snoozeLimit);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        DismissActivity.lastPauseTime = System.currentTimeMillis();
                        startActivity(intent);
                    }


                    // Recomputed on every pass; this relaunch is skipped once running is false or
                    // DismissActivity.taskServiceStopped is set.
                    foregroundBlocked = AppUtils.isBlockedAppInForeground(getApplicationContext(), blockedProcessKeywords);

                    if (foregroundBlocked && running && !DismissActivity.taskServiceStopped) {
                        intent.putExtra("intent.extra.alarm.droom.sleepIfUCanonh", alarm);
                        intent.putExtra("snoozeLimit", snoozeLimit);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }

                    // Restarts the alarm sound service with the same alarm and snooze limit
                    // whenever it reports that it is not running.
                    if (! AlarmKlaxon.isRunning && running) {
                        Intent klaxonService = new Intent(getApplicationContext(), AlarmKlaxon.class);
                        klaxonService.putExtra("intent.extra.alarm.droom.sleepIfUCanonh", alarm);
                        klaxonService.putExtra("snoozeLimit", snoozeLimit);
                        startService(klaxonService);
                    }

                    // Shake mode: restart the dismiss screen when the sensor value stops changing
                    if (alarm.turnOffMode == 2) {
                        // An unchanged value since the previous pass counts as one stale reading;
                        // any change resets the count to 0 but leaves the raised threshold in
                        // place.
                        if (prevSensorValue.equals(ShakeSensorManager.lastSensorValue)) {
                            if (staleSensorCount <= threshold)
                                staleSensorCount++;
                            Logger.logError("xCount++ :" + staleSensorCount + ", " + "prevSensorValue:" + prevSensorValue);
                        } else {
                            staleSensorCount = 0;
                            Logger.logError("xCount = 0");
                        }

                        // With a starting threshold of 5, a sensor that never changes causes
                        // relaunches after 5, 15, 25 … consecutive stale passes, because each
                        // relaunch raises the threshold by 10 while the count keeps climbing.
                        if (staleSensorCount == threshold) {
                            Logger.logError("xCount == 5, restart");
                            intent.putExtra("intent.extra.alarm.droom.sleepIfUCanonh", alarm);
                            intent.putExtra("snoozeLimit", snoozeLimit);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            threshold += 10;
                        }
                        prevSensorValue = ShakeSensorManager.lastSensorValue;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Set when the thread starts and raised by 10 after each shake relaunch; it is never lowered.
     */
    private int threshold;
    int snoozeLimit = -1;

    @Override
    public void onCreate() {
        Logger.logError("TaskService, OnCreate###");
        // 서비스가 실행되었을 때 호출되는 메소드
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        boolean newPowerOff = sp.getBoolean("new_power_off_setting", false);
        if ( newPowerOff ) powerOffEnabled = true;
        super.onCreate();
    }

    /**
     * Counts consecutive passes with an unchanged shake sensor value.
     */
    private float staleSensorCount = 0;
    private String prevSensorValue = "";

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        // 서비스가 호출될 때마다 실행되는 메소드
        Logger.logError("#########OnStartCommand########");

        // Only the first start with a non-null intent creates the thread; later starts are
        // ignored, including any new alarm extras. The thread is a daemon, and START_NOT_STICKY
        // means the service is not recreated after being killed.
        if (monitor == null && intent != null) {
            monitor = new MonitorThread(true);

            alarm = intent.getParcelableExtra("intent.extra.alarm.droom.sleepIfUCanonh");
            snoozeLimit = intent.getIntExtra("snoozeLimit", -1);

            monitor.setDaemon(true);
            monitor.start();
        }

        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // 바운드 서비스에서 사용하는 메소드, 여기서는 사용하지 않는다.
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (monitor != null) {
            // isStopping is set before the stop request, so the paused-screen relaunch check fails
            // even if one more pass runs.
            DismissActivity.isStopping = true;
            monitor.requestStop();

            Logger.logError("TaskService Stop, onDestroy()");

            // The destroy event is logged with the alarm id when an alarm was received, and with
            // the null placeholder otherwise.
            if (alarm != null) {
                FileLogger.getInstance();
                FileLogger.writeEvent(System.currentTimeMillis(), alarm.alarmId, "TaskService. OnDestroy");
            } else {
                FileLogger.getInstance();
                FileLogger.writeEvent(System.currentTimeMillis(), Constants.nullValue, "TaskService. OnDestroy");

            }
        }
    }
}
