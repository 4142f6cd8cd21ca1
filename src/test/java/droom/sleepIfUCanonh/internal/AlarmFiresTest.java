/*
 * Drives an alarm from start to finish under Robolectric. addAlarm saves it through
 * AlarmScheduler. fire sends the broadcast held by the shadow AlarmManager and starts the
 * AlarmKlaxon it asked for. openScreen builds the DismissActivity the klaxon started. newProcess
 * resets the app's statics around each test, because statics outlive Robolectric's per-test
 * application. The tests check sound, volume ramp, vibration, auto-silence, an incoming call and
 * TaskService; AlarmInitReceiverTest reuses the public static helpers.
 */
package droom.sleepIfUCanonh.internal;

import android.app.*;
import android.content.*;
import android.media.*;
import android.os.*;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.*;

import droom.sleepIfUCanonh.R;
import droom.sleepIfUCanonh.activity.*;
import droom.sleepIfUCanonh.db.*;
import droom.sleepIfUCanonh.utils.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 9 and 12: the ALARM_ALERT that AlarmScheduler sets rings the alarm; auto-silence; TaskService. */
@RunWith(RobolectricTestRunner.class)
public class AlarmFiresTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    @After // the next test class finds no ringing alarm either
    public void setUp() {
        newProcess();
    }

    /** The app's statics as in a new process; every sound source plays (ten minutes long). */
    public static void newProcess() {
        DismissActivity.alarmStopped = false;
        DismissActivity.pendingAlarmId = -2;
        ReflectionHelpers.setStaticField(DismissActivity.class, "dismissTime", 0L);
        // Only alarm ids 0 to 9 are reset, so a test using a higher id would keep a limit left by
        // an earlier test.
        for (int id = 0; id < 10; id++) AlarmSettings.getInstance().setSnoozeLimit(id, -1);
        AlarmSettings.getInstance().setRepeating(false);
        AlarmSettings.getInstance().setActive(true);
        AlarmKlaxon.isRunning = false;
        AlarmInitReceiver.bootFlag = true;
        // Each data source reports a 600000 ms duration and no preparation delay, so playback
        // starts at once and lasts past any test.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
    }

    public static void pref(String key, String value) {
        // commit writes synchronously, so the value is stored before the receiver or service reads
        // it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString(key, value).commit();
    }

    /** Saves an alarm two minutes ahead, as the editor does, with the first built-in sound. */
    public static Alarm addAlarm(int days, int mode, String param) {
        Alarm alarm = new Alarm(); // at the current hour and minute
        // The current minute counts as passed, so the alarm is moved two minutes ahead. At 10:58
        // the minutes become 60, which wraps to 11:00; at 23:59 the time wraps to 00:01.
        alarm.minutes += 2;
        if (alarm.minutes > 59) {
            alarm.minutes -= 60;
            alarm.hour = (alarm.hour + 1) % 24;
        }
        // A days value of 0 gives a one-shot alarm; 0x7f sets all seven Monday-first bits, so the
        // alarm repeats daily.
        alarm.daysOfWeek = new Alarm.DaysOfWeek(days);
        alarm.enabled = true;
        alarm.message = "Wake";
        alarm.turnOffMode = mode;
        alarm.photoPath = param;
        alarm.alert = AppUtils.getBuiltInRingtoneUri(0);
        AlarmScheduler.addAlarm(RuntimeEnvironment.getApplication(), alarm);
        return alarm;
    }

    /** Sends what AlarmScheduler left in AlarmManager, as the system does, and starts the klaxon asked for. */
    public static ServiceController<AlarmKlaxon> fire() {
        Application app = RuntimeEnvironment.getApplication();
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // The PendingIntent's saved intent is sent as an ordinary broadcast. The shadow entry
        // stays, because it was only peeked.
        app.sendBroadcast(shadowOf(shadowOf(am).peekNextScheduledAlarm().operation).getSavedIntent());
        idle();
        Intent klaxon = null;
        // Drains every started service, keeping the last AlarmKlaxon intent. Draining also means
        // later getNextStartedService calls see only services started after this point.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (i.getComponent().getClassName().equals(AlarmKlaxon.class.getName())) klaxon = i;
        }
        // startCommand passes flags 0 and start id 1, as a first start would.
        return Robolectric.buildService(AlarmKlaxon.class, klaxon).create().startCommand(0, 1);
    }

    /** The ringing screen the klaxon started. */
    public static DismissActivity openScreen() {
        // getNextStartedActivity removes the intent from the queue, so each ringing screen can be
        // opened only once.
        Intent ringing = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(DismissActivity.class, ringing).setup().get();
    }

    /** Runs what is queued on the main thread and on the receivers' background thread. */
    public static void idle() {
        // Three passes let work that one looper hands to another, and back again, run to
        // completion; for example, a receiver's background task that posts to the main thread.
        for (int i = 0; i < 3; i++) for (Looper looper : ShadowLooper.getAllLoopers()) shadowOf(looper).idle();
    }

    @Test
    public void scheduledBroadcastRingsRampingLoopAndOpensRingingScreen() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("new_gradually_increase", true).commit();
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // The ramp needs a maximum volume to divide the 25000 ms rise by; a test that skips this
        // line gets no ramp of that length.
        shadowOf(audio).setStreamMaxVolume(30); // a maximum above 25 still gives a ramp step of 25000/30 ms
        Alarm alarm = addAlarm(0, 0, "");
        AlarmKlaxon klaxon = fire().get();
        assertTrue(klaxon.mediaPlayer.isPlaying() && klaxon.mediaPlayer.isLooping());
        assertEquals(DataSource.toDataSource(app, alarm.alert), shadowOf(klaxon.mediaPlayer).getDataSource());
        // The ramp advances in real time, so the test sleeps for 300 ms instead of idling a
        // looper.
        Thread.sleep(300);
        int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        assertTrue(volume >= 2 && volume < 15); // ramping up from 2
        // The klaxon runs as a foreground service with notification id 1.
        assertEquals(1, shadowOf(klaxon).getLastForegroundNotificationId());
        assertTrue(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        assertEquals("Wake", ((TextView) openScreen().findViewById(R.id.tvLabel)).getText().toString());
    }

    @Test
    public void oneShotAlarmIsSwitchedOffAndRepeatingOneSetForItsNextTime() {
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        Alarm once = addAlarm(0, 0, "");
        fire();
        assertFalse(AlarmScheduler.getAlarm(app.getContentResolver(), once.alarmId).enabled);
        // fire only peeked at the entry, so its absence now shows the scheduler removed it once
        // the one-shot alarm turned off.
        assertNull(shadowOf(am).peekNextScheduledAlarm());
        Alarm daily = addAlarm(0x7f, 0, "");
        fire();
        assertTrue(AlarmScheduler.getAlarm(app.getContentResolver(), daily.alarmId).enabled);
        // The daily alarm's next entry must match the alarm time stored after it rang, which is
        // one day later.
        assertEquals(AlarmScheduler.getAlarmTime(daily), shadowOf(am).peekNextScheduledAlarm().getTriggerAtMs());
    }

    @Test
    public void autoSilenceStopsSoundEndsScreenAndPostsSilencedNotification() {
        // Auto-silence is set to "1"; the test then advances the main looper by one minute to
        // reach it.
        pref("auto_silence", "1");
        Alarm alarm = addAlarm(0, 0, "");
        ServiceController<AlarmKlaxon> klaxon = fire();
        MediaPlayer player = klaxon.get().mediaPlayer;
        DismissActivity screen = openScreen();
        // on a device the screen's registered receiver takes alarm_killed before AlarmReceiver's background work runs
        ShadowLooper async = shadowOf(((HandlerThread) ReflectionHelpers.getStaticField(AsyncHandler.class, "handlerThread")).getLooper());
        // Pausing the AsyncHandler thread's looper lets the main-thread timeout run first, in the
        // order described above.
        async.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertTrue(shadowOf(klaxon.get()).isStoppedBySelf());
        klaxon.destroy(); // as the system ends a service that stopped itself
        // END is the state a released MediaPlayer enters, so the player is released when the
        // service is destroyed.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        assertTrue(screen.isFinishing());

        async.unPause();
        // Once the background thread runs, it posts the silenced notification that the next lines
        // check.
        idle();
        Intent killed = shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> "droom.sleepIfUCanonh.alarm_killed".equals(i.getAction())).findFirst().get();
        // The timeout in minutes is read from the broadcast, with -1 if it is missing, and must
        // match the number in the notification text.
        int minutes = killed.getIntExtra("droom.sleepIfUCanonh.alarm_killed_timeout", -1);
        // The silenced notification is posted under the alarm's own id.
        Notification silenced = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(alarm.alarmId);
        assertEquals(app.getString(R.string.alarm_alert_alert_silenced, minutes), silenced.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(SettingActivity.class.getName(), shadowOf(silenced.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void incomingCallEndsTheRingingAlarm() {
        addAlarm(0, 0, "");
        AlarmKlaxon klaxon = fire().get();
        // No looper is idled here; the assertions rely on the call-state listener reacting within
        // setCallState.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertTrue(shadowOf(klaxon).isStoppedBySelf());
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "droom.sleepIfUCanonh.alarm_killed".equals(i.getAction())));
    }

    @Test
    public void taskServiceBringsBackRingingScreenLeftWithHome() throws Exception {
        addAlarm(0, 0, "");
        fire();
        // Taking the ringing screen through pause and stop imitates the user pressing Home while
        // the alarm rings.
        Robolectric.buildActivity(DismissActivity.class, shadowOf(app).getNextStartedActivity()).setup().pause().stop();
        assertTaskServiceReopensRingingScreen();
    }

    @Test
    public void taskServiceBringsRingingScreenBackOverTaskKiller() throws Exception {
        addAlarm(0, 0, "");
        fire();
        openScreen();
        ActivityManager.RunningAppProcessInfo killer = new ActivityManager.RunningAppProcessInfo("com.example.taskkiller", 1, null);
        // A foreground process from another package is what TaskService must step in front of.
        killer.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(killer));
        assertTaskServiceReopensRingingScreen();
    }

    /** Runs the TaskService that the ringing screen started for two seconds. */
    private void assertTaskServiceReopensRingingScreen() throws Exception {
        // fire drained the earlier service starts, so the next started service is the TaskService
        // started by the ringing screen.
        ServiceController<TaskService> task = Robolectric.buildService(TaskService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // TaskService checks on a real-time timer, so the test waits two seconds of wall-clock
        // time.
        Thread.sleep(2000);
        task.destroy();
        // The reopened screen is matched by its intent action, not by its component.
        assertEquals("droom.sleepIfUCanonh.DismissActivity", shadowOf(app).getNextStartedActivity().getAction());
    }
}
