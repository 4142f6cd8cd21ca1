/*
 * Fills the history table with three dismissals: the first minute of this month, the minute before
 * it and the same first minute a year earlier. It then opens HistoryActivity from MainActivity's
 * sliding menu. dates joins the date text of every row the adapter holds, or returns "" when the
 * list container is hidden. Each assertion therefore names exactly the rows shown for the current
 * month. One left click, then eleven more, reach the year-old row. Delete all empties the table
 * and shows the no-history text.
 */
package droom.sleepIfUCanonh.activity;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import droom.sleepIfUCanonh.R;
import droom.sleepIfUCanonh.Screens;
import droom.sleepIfUCanonh.db.HistoryRecord;
import droom.sleepIfUCanonh.db.HistoryTable;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job 24: the History screen lists the dismissals of a month, pages by month and deletes all. */
@RunWith(RobolectricTestRunner.class)
public class HistoryActivityTest {

    /**
     * The seconds of "when" are not stored; only the hour, minute and formatted date reach the
     * row.
     */
    private static void dismissal(Calendar when, int turnOffMode) {
        // As DismissActivity writes the row, with the wake time and date of "when".
        HistoryRecord row = new HistoryRecord();
        row.turnOffMode = turnOffMode;
        row.wakeHour = when.get(Calendar.HOUR_OF_DAY);
        row.wakeMinutes = when.get(Calendar.MINUTE);
        // Uses the same yyyy.MM.dd pattern that the assertions format with, so the shown dates
        // compare as strings.
        row.wakeDate = new SimpleDateFormat("yyyy.MM.dd").format(when.getTime());
        HistoryTable.insertRecord(RuntimeEnvironment.getApplication(), row);
    }

    private static String dates(HistoryActivity history) {
        StringBuilder text = new StringBuilder();
        if (history.historyListContainer.getVisibility() != View.VISIBLE) return "";
        for (int i = 0; i < history.historyList.getAdapter().getCount(); i++) {
            View row = history.historyList.getAdapter().getView(i, null, history.historyList);
            text.append(((TextView) row.findViewById(R.id.tvDate)).getText()).append(' ');
        }
        return text.toString().trim();
    }

    @Test
    public void menuOpensMonthOfDismissalsPagesAndDeletesAll() throws Exception {
        // The first day of the month at 00:00 and the minute before it sit on two sides of a month
        // boundary. For example, in March they are 03.01 at 00:00 and 02.28 or 02.29 at 23:59, so
        // each month must split exactly at midnight.
        Calendar first = Calendar.getInstance();
        first.set(Calendar.DAY_OF_MONTH, 1);
        first.set(Calendar.HOUR_OF_DAY, 0);
        first.set(Calendar.MINUTE, 0);
        Calendar lastOfPrevious = (Calendar) first.clone();
        lastOfPrevious.add(Calendar.MINUTE, -1);
        Calendar yearAgo = (Calendar) first.clone();
        // Calendar moves the year back and keeps the month and day, so the year-old row is the
        // first of the same month.
        yearAgo.add(Calendar.YEAR, -1);
        dismissal(first, 2);
        dismissal(lastOfPrevious, 3);
        dismissal(yearAgo, 0);
        SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd");

        // The server answers MainActivity's requests during setup and is stopped once the history
        // screen has settled.
        StubServer server = StubServer.startForApp();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewGroup) main.slidingMenu.getMenu()).findViewById(R.id.llHistory).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class, started).setup().get();
        Screens.settle();
        server.stop();
        assertEquals(format.format(first.getTime()), dates(history));

        history.findViewById(R.id.ivLeft).performClick();
        assertEquals(format.format(lastOfPrevious.getTime()), dates(history));
        // Eleven more clicks make twelve months back in total, the month of yearAgo.
        for (int i = 0; i < 11; i++) history.findViewById(R.id.ivLeft).performClick();
        assertEquals(format.format(yearAgo.getTime()), dates(history));

        // The setting button opens a confirmation dialog, and its OK deletes every history row.
        history.settingButton.performClick();
        ((Button) ShadowDialog.getLatestDialog().findViewById(R.id.btnOk)).performClick();
        try (Cursor rows = HistoryTable.queryAll(history.getContentResolver())) {
            assertEquals(0, rows.getCount());
        }
        assertEquals(View.VISIBLE, history.noHistoryText.getVisibility());
        // After the delete, paging right to the next month shows no rows, and the hidden list
        // makes dates return "".
        history.findViewById(R.id.ivRight).performClick();
        assertEquals("", dates(history));
    }
}
