/*
 * Covers the work redone after boot, a clock change, another app's ALARM_CHANGED broadcast and
 * WakeLockService's timer, reusing AlarmFiresTest's helpers. rebootAfterRinging imitates a reboot:
 * it saves an alarm and a snooze and removes their shadow AlarmManager entry, which a reboot would
 * wipe. It then writes the restartAlarm preferences an undismissed alarm leaves behind and sends
 * BOOT_COMPLETED. The tests read back the shadow AlarmManager and the started services.
 */
package droom.sleepIfUCanonh.internal;

import android.app.*;
import android.content.*;
import android.os.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowPowerManager;

import droom.sleepIfUCanonh.db.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Job 13: boot and time change reach AlarmInitReceiver; ALARM_CHANGED relay; WakeLockService's timer. */
@RunWith(RobolectricTestRunner.class)
public class AlarmInitReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);

    @Before
    @After // the next test class finds no ringing alarm either
    public void setUp() {
        AlarmFiresTest.newProcess();
    }

    /** An alarm, and a snooze, whose AlarmManager entry the reboot lost; seed alarm 1 rang minutesAgo, not dismissed. */
    private Alarm rebootAfterRinging(int minutesAgo) {
        Alarm alarm = AlarmFiresTest.addAlarm(0, 0, "");
        // The snooze targets alarm 2, which must exist before the test saves anything.
        AlarmScheduler.snooze(app, 2, System.currentTimeMillis() + 60000);
        // getNextScheduledAlarm removes the entry, unlike peek, so anything scheduled afterwards
        // comes from the boot handling.
        shadowOf(am).getNextScheduledAlarm();
        app.getSharedPreferences("restartAlarm", 0).edit().putInt("id", 1).putBoolean("isDismissed", false)
                .putLong("ringTime", System.currentTimeMillis() - minutesAgo * 60000L).commit();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        AlarmFiresTest.idle();
        return alarm;
    }

    @Test
    public void bootClearsSnoozesSetsNextAlertAgainAndRestartsAlarmThatRangTenMinutesAgo() {
        Alarm alarm = rebootAfterRinging(10);
        // The entry is the saved alarm's own time, not the snooze one minute ahead, so boot has
        // cleared the snooze.
        assertEquals(AlarmScheduler.getAlarmTime(alarm), shadowOf(am).peekNextScheduledAlarm().getTriggerAtMs());
        Intent klaxon = shadowOf(app).getNextStartedService();
        // Ten minutes after ringing, alarm 1 is started again; forty minutes after, in the next
        // test, it is not. The cut-off therefore lies between those two values.
        assertEquals(1, ((Alarm) klaxon.getParcelableExtra("intent.extra.alarm.droom.sleepIfUCanonh")).alarmId);
    }

    @Test
    public void alarmThatRangFortyMinutesBeforeBootIsNotRestartedAndCountsAsDismissed() {
        rebootAfterRinging(40);
        assertNull(shadowOf(app).getNextStartedService());
        // The alarm that is not restarted is recorded as dismissed, so a later boot will not try
        // again.
        assertTrue(app.getSharedPreferences("restartAlarm", 0).getBoolean("isDismissed", false));
    }

    @Test
    public void timeChangeReschedulesButNotAgainWithinFifteenMinutes() {
        AlarmFiresTest.addAlarm(0, 0, "");
        // Removing the entry first means any entry present after TIME_CHANGED was set by the
        // receiver.
        shadowOf(am).getNextScheduledAlarm();
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
        AlarmFiresTest.idle();
        // getNextScheduledAlarm removes this entry too, so the null below shows the second change,
        // sent right away, set nothing.
        assertNotNull(shadowOf(am).getNextScheduledAlarm());
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
        AlarmFiresTest.idle();
        assertNull(shadowOf(am).peekNextScheduledAlarm());
    }

    @Test
    public void alarmChangedByAnotherAppMakesTheAppReassertItsAlarm() {
        AlarmFiresTest.addAlarm(0, 0, "");
        shadowOf(app).clearBroadcastIntents();
        app.sendBroadcast(new Intent("android.intent.action.ALARM_CHANGED").putExtra("from", "com.other.clock"));
        AlarmFiresTest.idle();
        // Index 0 is the test's own ALARM_CHANGED broadcast; index 1 is the app's reply, sent once
        // clearBroadcastIntents has emptied the list.
        Intent own = shadowOf(app).getBroadcastIntents().get(1);
        assertEquals("droom.sleepIfUCanonh", own.getStringExtra("from"));
        assertTrue(own.getBooleanExtra("alarmSet", false));
    }

    @Test
    public void wakeLockServiceTimerSendsTheAlarmToAlarmReceiverAtItsTime() throws Exception {
        Alarm alarm = AlarmFiresTest.addAlarm(0, 0, "");
        Parcel out = Parcel.obtain();
        alarm.writeToParcel(out, 0);
        // The start intent carries a trigger time 300 ms ahead and the alarm as a marshalled
        // Parcel, like the scheduled broadcast.
        Intent start = new Intent(app, WakeLockService.class)
                .putExtra("alarmy.original.set.time", System.currentTimeMillis() + 300)
                .putExtra("intent.extra.alarm_raw.droom.sleepIfUCanonh", out.marshall());
        WakeLockService service = Robolectric.buildService(WakeLockService.class, start).create().startCommand(0, 1).get();
        // The timer runs in real time; 800 ms leaves margin past the 300 ms delay before the
        // loopers are idled.
        Thread.sleep(800);
        AlarmFiresTest.idle();
        assertTrue(shadowOf(service).isStoppedBySelf());
        Intent klaxon = shadowOf(app).getNextStartedService();
        assertEquals(alarm.alarmId, ((Alarm) klaxon.getParcelableExtra("intent.extra.alarm.droom.sleepIfUCanonh")).alarmId);
    }

    @Test
    public void wakeLockServiceStartedForTheDisabledAlarmStopsAndReleasesItsWakeLock() {
        // The intent carries no alarm extra, so the service has nothing to wait for.
        WakeLockService service = Robolectric.buildService(WakeLockService.class, new Intent(app, WakeLockService.class)).create().startCommand(0, 1).get();
        assertTrue(shadowOf(service).isStoppedBySelf());
        // getLatestWakeLock returns the last wake lock created, which here is the service's own.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }
}
