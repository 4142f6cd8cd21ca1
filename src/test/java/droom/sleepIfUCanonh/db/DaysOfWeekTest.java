package droom.sleepIfUCanonh.db;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;

/** The repeat-day arithmetic the editor's save and toast rest on (bit 0 = Monday). */
@RunWith(RobolectricTestRunner.class)
public class DaysOfWeekTest {

    @Test
    public void daysUntilNextRepeatDayCountFromMondayFirstBits() {
        Alarm.DaysOfWeek monWedFri = new Alarm.DaysOfWeek(0x15);
        int[][] dayAndWait = {{Calendar.MONDAY, 0}, {Calendar.TUESDAY, 1}, {Calendar.FRIDAY, 0},
                {Calendar.SATURDAY, 2}, {Calendar.SUNDAY, 1}};
        Calendar c = Calendar.getInstance();
        for (int[] pair : dayAndWait) {
            c.set(Calendar.DAY_OF_WEEK, pair[0]);
            assertEquals(pair[1], monWedFri.getDaysUntilNextAlarm(c));
        }
        assertEquals(-1, new Alarm.DaysOfWeek(0).getDaysUntilNextAlarm(c));
    }

    @Test
    public void timePassedTodayMovesToTheNextRepeatDay() {
        Calendar now = Calendar.getInstance();
        int hour = now.get(Calendar.HOUR_OF_DAY), minute = now.get(Calendar.MINUTE);
        int today = 1 << (now.get(Calendar.DAY_OF_WEEK) + 5) % 7;
        Calendar expected = (Calendar) now.clone();
        expected.set(Calendar.SECOND, 0);
        expected.set(Calendar.MILLISECOND, 0);

        // The current minute counts as passed: a one-shot alarm goes to tomorrow,
        expected.add(Calendar.DAY_OF_YEAR, 1);
        assertEquals(expected.getTimeInMillis(),
                AlarmScheduler.getNextOccurrence(hour, minute, new Alarm.DaysOfWeek(0)).getTimeInMillis());
        // and one that repeats only on today's weekday to the same weekday next week.
        expected.add(Calendar.DAY_OF_YEAR, 6);
        assertEquals(expected.getTimeInMillis(),
                AlarmScheduler.getNextOccurrence(hour, minute, new Alarm.DaysOfWeek(today)).getTimeInMillis());
    }
}
