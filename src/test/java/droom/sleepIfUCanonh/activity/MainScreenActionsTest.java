/*
 * Drives the main screen through Robolectric, with a stub server running around each test. launch
 * builds and settles the activity, row finds a list child by adapter position, and nextAlarm peeks
 * at the alarm manager's next scheduled alarm. Tests click, swipe or send keys, then settle or
 * idle the main looper before they check the list, scheduled alarms, notifications, dialogs and
 * started intents. The rating test reuses the shared "First" preferences and rewrites the install
 * date before each fresh launch, so each of its calls depends on the choices made in earlier ones.
 */
package droom.sleepIfUCanonh.activity;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Calendar;

import droom.sleepIfUCanonh.R;
import droom.sleepIfUCanonh.Screens;
import droom.sleepIfUCanonh.db.Alarm;
import droom.sleepIfUCanonh.db.AlarmScheduler;
import stubserver.StubServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 2-6: the main screen's switch, swipe-delete, quick timer, side menu, exit and rating dialogs. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenActionsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private StubServer server;

    @Before
    public void startServer() throws Exception { server = StubServer.startForApp(); }

    @After
    public void stopServer() { server.stop(); }

    /**
     * Peeks without removing, so repeated calls see the same alarm; returns null once nothing is
     * scheduled.
     */
    private ShadowAlarmManager.ScheduledAlarm nextAlarm() {
        return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
    }

    /**
     * setup() runs the activity through create, start and resume, and the settle lets its queued
     * start-up work finish before the test looks at the list.
     */
    private MainActivity launch() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screens.settle();
        return activity;
    }

    private static View row(MainActivity activity, int position) {
        ListView list = activity.findViewById(R.id.alarmList);
        // getChildAt takes an index among visible children, so the first visible position is
        // subtracted: adapter position 1 with position 0 at the top is child 1. A row scrolled out
        // of view gives null.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    @Test
    public void switchingAnAlarmOnSchedulesItAndPostsTheNotification() throws Exception {
        MainActivity activity = launch();
        // The first click on the indicator switches seed 1 on; the second click further down
        // switches it off again.
        row(activity, 0).findViewById(R.id.indicator).performClick();
        Screens.settle();

        // Seed 1 rings at 7:30 Monday to Friday: the first such time after now.
        Calendar expected = Calendar.getInstance();
        expected.set(expected.get(Calendar.YEAR), expected.get(Calendar.MONTH), expected.get(Calendar.DATE), 7, 30, 0);
        // Calendar.getInstance keeps the current milliseconds, which set() leaves alone, so they
        // are cleared to match a trigger time on a whole second.
        expected.set(Calendar.MILLISECOND, 0);
        // DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, so % 7 gives 0 for Saturday and 1 for
        // Sunday and 2 to 6 for weekdays; the loop moves on a day while the time has already
        // passed or falls on a weekend. Example: a Friday at 8:00 moves to Saturday, then Sunday,
        // and stops on Monday at 7:30.
        while (expected.getTimeInMillis() <= System.currentTimeMillis() || expected.get(Calendar.DAY_OF_WEEK) % 7 < 2) {
            expected.add(Calendar.DATE, 1);
        }
        assertEquals(expected.getTimeInMillis(), nextAlarm().triggerAtTime);
        assertEquals("droom.sleepIfUCanonh.ALARM_ALERT", shadowOf(nextAlarm().operation).getSavedIntent().getAction());
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // 3211 is the id under which the app posts its notification for the switched-on alarm.
        assertNotNull(shadowOf(nm).getNotification(3211));
        assertTrue(((android.widget.CheckBox) row(activity, 0).findViewById(R.id.clock_onoff)).isChecked());

        row(activity, 0).findViewById(R.id.indicator).performClick();
        Screens.settle();
        // Switching the same row off must both cancel the scheduled alarm and remove the
        // notification.
        assertNull(nextAlarm());
        assertNull(shadowOf(nm).getNotification(3211));
    }

    private void swipe(MainActivity activity, int position) {
        ListView list = activity.findViewById(R.id.alarmList);
        View row = row(activity, position);
        // Touches go through the row's vertical middle, so the list hits this row and not its
        // neighbours.
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Down near the left edge, a move to 40% of the width, then up near the right edge, 50 ms
        // apart, make a rightward swipe; the 100 ms idle lets the list run the callbacks the
        // gesture posted.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 80, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, list.getWidth() * 0.4f, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, list.getWidth() - 10, y, 0));
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    @Test
    public void swipingARowDeletesItAfterTheUndoTimeUnlessUndone() throws Exception {
        MainActivity activity = launch();
        ListView list = activity.findViewById(R.id.alarmList);
        swipe(activity, 1);
        row(activity, 1).findViewById(R.id.undo_row_undobutton).performClick();
        // The undo is tapped inside the 3-second window, so the row survives the wait and the
        // count stays 3.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(3, list.getAdapter().getCount());

        swipe(activity, 1);
        // Without undo, the 3 seconds pass and the delete goes through; the row at position 1 is
        // the alarm with id 2, which is gone from the database too.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        Screens.settle();
        assertEquals(2, list.getAdapter().getCount());
        assertNull(AlarmScheduler.getAlarm(context.getContentResolver(), 2));
    }

    @Test
    public void quickTimerAddsAOneShotAlarmMinutesAhead() throws Exception {
        Settings.System.putString(context.getContentResolver(), Settings.System.RINGTONE, "content://media/internal/audio/media/1");
        MainActivity activity = launch();
        activity.findViewById(R.id.ivTimer).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof TimerDialog);
        dialog.findViewById(R.id.btn15Minute).performClick();
        dialog.findViewById(R.id.btn10Minute).performClick();
        // Reset drops the 15 and 10 minutes added before it, so only the last 15 remain and the
        // label reads +00:15.
        dialog.findViewById(R.id.ibReset).performClick();
        dialog.findViewById(R.id.btn15Minute).performClick();
        assertEquals("+00:15", ((TextView) dialog.findViewById(R.id.tvTime)).getText().toString());
        // The sound button is checked below as leaving the timer silent and vibrating.
        dialog.findViewById(R.id.ibSound).performClick();
        // Taken before OK, so the time spent saving falls inside the 14-to-16-minute window
        // checked below.
        long before = System.currentTimeMillis();
        dialog.findViewById(R.id.btnOk).performClick();
        Screens.settle();

        ListView list = activity.findViewById(R.id.alarmList);
        assertEquals(4, list.getAdapter().getCount());
        // Adapter item 0 is the newly added timer, listed first ahead of the three seeds.
        Alarm timer = new Alarm((android.database.Cursor) list.getAdapter().getItem(0));
        // turnOffMode 77 and the padding "timer" are how the saved row marks itself as a quick
        // timer.
        assertEquals(77, timer.turnOffMode);
        assertEquals("timer", timer.padding);
        assertTrue(timer.silent && timer.vibrate);
        long ahead = timer.alarmTime - before;
        assertTrue(ahead > 14 * 60000 && ahead < 16 * 60000);
        assertEquals(timer.alarmTime, nextAlarm().triggerAtTime);
        assertNotNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sideMenuEntriesOpenTheirScreens() throws Exception {
        ShadowBuild.setManufacturer("Xiaomi");
        MainActivity activity = launch();
        // The menu view is fetched once and reused for every entry below.
        View menu = activity.slidingMenu.getMenu();
        // The back button on the toolbar opens the sliding menu rather than leaving the screen.
        activity.findViewById(R.id.backButton).performClick();
        assertTrue(activity.slidingMenu.isMenuShowing());

        menu.findViewById(R.id.llHistory).performClick();
        // getNextStartedActivity removes the intent it returns, so each later call sees only the
        // activity started after it.
        assertEquals(HistoryActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        menu.findViewById(R.id.llToday).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof WeatherDialog);
        menu.findViewById(R.id.llUpgrade).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof PremiumUpgradeDialog);

        menu.findViewById(R.id.llFAQ).performClick();
        Intent faq = shadowOf(activity).getNextStartedActivity();
        assertEquals(activity.getString(R.string.faq), faq.getStringExtra("title"));
        // The FAQ intent is fed to a real WebViewActivity to check that it loads exactly the url
        // extra it was given.
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, faq).setup().get();
        assertEquals(faq.getStringExtra("url"), shadowOf(web.webView).getLastLoadedUrl());

        menu.findViewById(R.id.llCaution).performClick();
        Intent caution = shadowOf(activity).getNextStartedActivity();
        assertEquals(2, caution.getIntExtra("category", 0));
        assertTrue(caution.getBooleanExtra("fromCaution", false));
        // The tutorial is only built from the caution intent, to check that setup runs with those
        // extras.
        Robolectric.buildActivity(TutorialActivity.class, caution).setup();

        menu.findViewById(R.id.llHome).performClick();
        assertFalse(activity.slidingMenu.isMenuShowing());
    }

    @Test
    public void backShowsTheExitDialogWhoseOkClosesTheApp() throws Exception {
        MainActivity activity = launch();
        View hand = activity.findViewById(R.id.ivHand);
        assertEquals(View.VISIBLE, hand.getVisibility());
        // A single down touch on the hint hand hides it for good by storing handTouched in the
        // "First" preferences.
        hand.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals(View.GONE, hand.getVisibility());
        assertTrue(context.getSharedPreferences("First", 0).getBoolean("handTouched", false));

        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof CloseDialog && dialog.isShowing());
        // The exit dialog shows no ad content here.
        assertEquals(View.GONE, dialog.findViewById(R.id.rlAdContent).getVisibility());
        dialog.findViewById(R.id.btnOk).performClick();
        // The one-second idle lets the dialog close and the activity finish after OK.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(dialog.isShowing());
        assertTrue(activity.isFinishing());
    }

    /** Launches the app that many days after its first start; the rating prompt it shows, or null. */
    private Dialog ratePromptOnDay(int days) {
        // The install date is set that many whole days back plus one more minute, so the elapsed
        // time is just past the day mark. The long literal keeps the product from overflowing int:
        // 57 days is 4,924,800,000 ms, above Integer.MAX_VALUE.
        context.getSharedPreferences("First", 0).edit().putLong("Date", System.currentTimeMillis() - days * 86400000L - 60000L).commit();
        // A new activity is launched each time, so the prompt check runs again on start-up.
        Robolectric.buildActivity(MainActivity.class).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog can be left over from an earlier launch, so only a RateDialog that is
        // showing counts.
        return dialog instanceof RateDialog && dialog.isShowing() ? dialog : null;
    }

    private static String text(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.tvRate)).getText().toString();
    }

    @Test
    public void ratingPromptFollowsTheDaysSinceInstall() {
        // At 30 days no prompt is shown yet.
        assertNull(ratePromptOnDay(30));
        Dialog dialog = ratePromptOnDay(57);
        assertEquals(context.getString(R.string.rate_text_first_30), text(dialog));
        dialog.findViewById(R.id.btnFirstNo).performClick();
        dialog.findViewById(R.id.btnSecondNo).performClick();
        // After two refusals, the same day count brings no new prompt.
        assertNull(ratePromptOnDay(57));

        dialog = ratePromptOnDay(120);
        // The 100-day text is formatted with the actual number of days, 120 here.
        assertEquals(context.getString(R.string.rate_text_first_100, 120), text(dialog));
        dialog.findViewById(R.id.btnFirstYes).performClick();
        dialog.findViewById(R.id.btnSecondYes).performClick();
        // Two yes answers open the store page, and the intent is recorded on the application's
        // shadow.
        assertEquals("market://details?id=droom.sleepIfUCanonh", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        assertNull(ratePromptOnDay(120));
    }
}
