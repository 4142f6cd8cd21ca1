/*
 * Checks how AlarmScheduler picks the AlarmManager entry, under Robolectric. Each test saves
 * alarms through AlarmScheduler or the content provider, then reads the next entry back from the
 * shadow AlarmManager. scheduledAlarm rebuilds the Alarm carried in that entry's broadcast, so
 * tests can compare its alarm id and trigger time with what they saved.
 */
package droom.sleepIfUCanonh.db;

import android.app.AlarmManager;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.os.Parcel;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The scheduling rules under the main screen's switch: which alarm is set next, which ones expire. */
@RunWith(RobolectricTestRunner.class)
public class AlarmSchedulerTest {
    /**
     * Robolectric gives each test a new application, so alarms saved by one test method are not
     * seen by the next.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Peeking leaves the entry in place, unlike getNextScheduledAlarm, which removes it.
     */
    private ShadowAlarmManager.ScheduledAlarm next() {
        return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
    }

    /** The Alarm that the receiver rebuilds from the raw parcel extra of the scheduled broadcast. */
    private Alarm scheduledAlarm() {
        // The alarm rides in the broadcast as a marshalled Parcel byte array, not as a Parcelable
        // extra, so it has to be rebuilt by hand.
        byte[] raw = shadowOf(next().operation).getSavedIntent().getByteArrayExtra("intent.extra.alarm_raw.droom.sleepIfUCanonh");
        Parcel parcel = Parcel.obtain();
        parcel.unmarshall(raw, 0, raw.length);
        // unmarshall leaves the read position at the end of the data; without rewinding, the Alarm
        // constructor would read nothing valid.
        parcel.setDataPosition(0);
        return new Alarm(parcel);
    }

    /**
     * Seconds are dropped, so the alarm falls at the start of the target minute: at 14:37:50 with
     * one hour ahead it is set for 15:37. Repeat days stay as the Alarm constructor leaves them.
     */
    private Alarm oneShot(long millisAhead) {
        Alarm alarm = new Alarm();
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis() + millisAhead);
        alarm.hour = c.get(Calendar.HOUR_OF_DAY);
        alarm.minutes = c.get(Calendar.MINUTE);
        alarm.enabled = true;
        AlarmScheduler.addAlarm(context, alarm);
        return alarm;
    }

    @Test
    public void nearestEnabledOrSnoozedAlarmIsSetNext() {
        Alarm later = oneShot(2 * 3600000L);
        // The sooner alarm is saved second, so the assertions show the choice goes by time, not by
        // insertion order.
        Alarm sooner = oneShot(3600000L);
        assertEquals(sooner.alarmId, scheduledAlarm().alarmId);
        assertEquals(AlarmScheduler.getAlarmTime(sooner), next().triggerAtTime);

        // Ten minutes ahead beats the one-hour alarm, so the snoozed two-hour alarm becomes the
        // entry, at exactly the snooze time.
        long snoozeTime = System.currentTimeMillis() + 600000L;
        AlarmScheduler.snooze(context, later.alarmId, snoozeTime);
        assertEquals(later.alarmId, scheduledAlarm().alarmId);
        assertEquals(snoozeTime, next().triggerAtTime);
    }

    @Test
    public void expiredOneShotIsDisabledWhileRepeatingStays() {
        // The row goes straight into the provider with an alarm time one minute past and no repeat
        // days, so it is a one-shot that has already expired.
        ContentValues values = new ContentValues();
        values.put("hour", 6);
        values.put("minutes", 0);
        values.put("daysofweek", 0);
        values.put("alarmtime", System.currentTimeMillis() - 60000L);
        values.put("enabled", 1);
        values.put("alert", "silent");
        int expired = (int) ContentUris.parseId(context.getContentResolver().insert(Alarm.AlarmColumns.CONTENT_URI, values));

        // Alarm 1 must already exist before the test inserts anything. Enabling it triggers the
        // pass that switches off the expired row.
        AlarmScheduler.setEnabled(context, 1, true);

        assertFalse(AlarmScheduler.getAlarm(context.getContentResolver(), expired).enabled);
        assertTrue(AlarmScheduler.getAlarm(context.getContentResolver(), 1).enabled);
        assertEquals(1, scheduledAlarm().alarmId);
    }
}
