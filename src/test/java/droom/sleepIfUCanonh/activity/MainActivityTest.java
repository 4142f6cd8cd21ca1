/*
 * Launches the main activity once, with the stub server running, and checks the state a first
 * start leaves: three seeded alarms in the list, read back through the activity's own cursor, and
 * the saved coordinates and country code.
 */
package droom.sleepIfUCanonh.activity;

import android.content.Context;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import droom.sleepIfUCanonh.R;
import droom.sleepIfUCanonh.Screens;
import droom.sleepIfUCanonh.db.Alarm;
import droom.sleepIfUCanonh.utils.AppUtils;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;

/** Job 1: the launcher activity lists the alarms of a new install and stores the location by IP. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        // A fresh server is started before each test and stopped after it, so no test sees
        // requests left by another.
        server = StubServer.startForApp();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void firstLaunchListsSeedAlarmsAndStoresLocation() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screens.settle();

        ListView list = activity.findViewById(R.id.alarmList);
        assertEquals(3, list.getAdapter().getCount());
        // Each seed row is hour, minutes and the days-of-week bit set, in the cursor's order;
        // position 0 must be 7:30 with bits 31.
        int[][] seeds = {{7, 30, 31}, {8, 30, 31}, {9, 0, 96}};
        for (int i = 0; i < 3; i++) {
            activity.alarmCursor.moveToPosition(i);
            // An Alarm is built from the cursor at its current row, so moveToPosition must come
            // first.
            Alarm alarm = new Alarm(activity.alarmCursor);
            assertEquals(seeds[i][0], alarm.hour);
            assertEquals(seeds[i][1], alarm.minutes);
            assertEquals(seeds[i][2], alarm.daysOfWeek.getBits());
        }

        Context context = RuntimeEnvironment.getApplication();
        double[] coords = AppUtils.getSavedCoords(context);
        // The coordinates are doubles, so they are compared within 1e-6 and not exactly.
        assertEquals(37.5665, coords[0], 1e-6);
        assertEquals(126.978, coords[1], 1e-6);
        assertEquals("KR", AppUtils.getCountryCode(context));
    }
}
