/*
 * Drives the vendor tutorial screens and the circular cover screens under Robolectric, with a
 * Resources shadow and two Settings.Global values in place so the app sees a device that has a
 * cover window. The tutorial tests open TutorialActivity by category, page through it with the
 * next button, and check what the OK button starts and that the tutorial finishes. The cover tests
 * send the cover broadcast and idle the main looper so receivers run. They then check which screen
 * finishes, which one starts and which layouts show. opened() turns each started intent into one
 * comparable string, or null.
 */
package droom.sleepIfUCanonh.activity;

import android.app.Application;
import android.content.Intent;
import android.content.res.Resources;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import droom.sleepIfUCanonh.R;
import droom.sleepIfUCanonh.Screens;
import droom.sleepIfUCanonh.db.Alarm;
import droom.sleepIfUCanonh.db.AlarmScheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

/** Job 31 (vendor tutorials) and job 32 (LG QuickCircle cover). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TutorialAndCoverTest.LgCoverResources.class)
public class TutorialAndCoverTest {
    /**
     * Shared by the settings writes, the broadcasts and the intents built in every test below.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** An LG QuickCircle phone: its framework package com.lge.internal has the circle window dimensions. */
    @Implements(Resources.class)
    public static class LgCoverResources extends ShadowResources {
        @RealObject
        Resources res;

        @Implementation
        protected int getIdentifier(String name, String type, String pkg) {
            // Any identifier lookup in the cover framework package answers an app dimension,
            // ignoring name and type, so code reading the circle window size gets a real resource
            // id instead of 0.
            if ("com.lge.internal".equals(pkg)) return R.dimen.slidingmenu_offset;
            // Every other package goes to the framework method through the @Direct reflector;
            // calling res.getIdentifier here would re-enter this shadow and recurse forever.
            return reflector(ResourcesReflector.class, res).getIdentifier(name, type, pkg);
        }

        @ForType(Resources.class)
        interface ResourcesReflector {
            @Direct
            int getIdentifier(String name, String type, String pkg);
        }
    }

    @Before
    public void lgCoverSettings() {
        // Runs before each test, the tutorial tests included, so every activity built below reads
        // these two global settings.
        Settings.Global.putInt(app.getContentResolver(), "quick_view_enable", 1);
        Settings.Global.putInt(app.getContentResolver(), "cover_type", 3);
    }

    /**
     * Explicit intents give their class name, implicit ones their action, and a null intent gives
     * null, so a start of nothing compares equal to a null expectation such as category 1's.
     */
    private static String opened(Intent intent) {
        if (intent == null) return null;
        return intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction();
    }

    /**
     * Receivers registered on the main looper run only when it is idled, so the state is applied
     * before the caller's next assertion; the tests send 0 and 1.
     */
    private void sendCoverEvent(int state) {
        app.sendBroadcast(new Intent("com.lge.android.intent.action.ACCESSORY_COVER_EVENT")
                .putExtra("com.lge.intent.extra.ACCESSORY_COVER_STATE", state));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void meizuCautionEntryOpensMeizuTutorialWhoseOkOpensSecurityApp() throws Exception {
        // Set before MainActivity is built so the caution row chooses this vendor's tutorial,
        // which the test expects to be category 5.
        ShadowBuild.setManufacturer("Meizu");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.backButton).performClick();
        main.slidingMenu.getMenu().findViewById(R.id.llCaution).performClick();
        Intent caution = shadowOf(main).getNextStartedActivity();
        assertEquals(5, caution.getIntExtra("category", 0));

        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class, caution).setup().get();
        assertEquals(View.GONE, tutorial.neverAskLayout.getVisibility());
        // OK must both start the vendor security component and finish the tutorial.
        tutorial.okButton.performClick();
        assertEquals("com.meizu.safe.SecurityCenterActivity", opened(shadowOf(tutorial).getNextStartedActivity()));
        assertTrue(tutorial.isFinishing());
    }

    @Test
    public void otherCategoriesPageToOkWhichOpensTheirVendorSetting() {
        // pages[i] is the page count of category i+1: OK stays invisible on every earlier page, so
        // category 1 needs four next taps, category 3 one, and categories 2 and 4 none.
        int[] pages = {5, 1, 2, 1};
        // settings[i] is what OK starts for category i+1; null means opened() saw no intent, or
        // one with neither component nor action.
        String[] settings = {null, "com.miui.securitycenter.permission.PermMainActivity",
                "com.sonymobile.intent.action.STAMINA_SETTINGS",
                "com.huawei.systemmanager.optimize.process.ProtectActivity"};
        for (int category = 1; category <= 4; category++) {
            Intent intent = new Intent(app, TutorialActivity.class).putExtra("category", category);
            TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class, intent).setup().get();
            for (int page = 1; page < pages[category - 1]; page++) {
                assertEquals(View.INVISIBLE, tutorial.okButton.getVisibility());
                tutorial.nextButton.performClick();
            }
            assertEquals(View.VISIBLE, tutorial.okButton.getVisibility());
            tutorial.okButton.performClick();
            assertEquals(settings[category - 1], opened(shadowOf(tutorial).getNextStartedActivity()));
            assertTrue(tutorial.isFinishing());
        }
    }

    /** Taps the switch of the list's only row, a quick timer, which removes it. */
    private static void tapOnlyTimerSwitch(MainActivityQCircle screen, int listId) throws Exception {
        ListView list = screen.findViewById(listId);
        Screens.settle();
        // The only row's alarm must carry turnOffMode 77, the value the timer dialog is expected
        // to store for a quick timer.
        assertEquals(77, new Alarm((android.database.Cursor) list.getAdapter().getItem(0)).turnOffMode);
        // Tapping the row's indicator switch removes the timer; the second settle lets the list
        // requery so its count reaches 0.
        list.getChildAt(0).findViewById(R.id.indicator).performClick();
        Screens.settle();
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void circleScreenListsAlarmsAndFollowsTheCover() throws Exception {
        // A quick timer left as the last alarm: its switch removes it and the empty state shows.
        for (int id = 1; id <= 3; id++) AlarmScheduler.deleteAlarm(app, id);
        TimerDialog timer = new TimerDialog(app, 0, null);
        timer.scheduleTimerAlarm(5);
        // Built without an intent, the screen stays open and shows the cover view with the circle
        // list.
        MainActivityQCircle circle = Robolectric.buildActivity(MainActivityQCircle.class).setup().get();
        assertFalse(circle.isFinishing());
        assertEquals(View.VISIBLE, circle.coverView.getVisibility());
        tapOnlyTimerSwitch(circle, R.id.alarmListQCircle);
        assertEquals(View.VISIBLE, circle.noAlarmView.getVisibility());

        // Opening the cover (state 0) makes the circle screen start the full screen with extra
        // cover=0 and finish; the default 1 in getIntExtra keeps a missing extra from passing.
        sendCoverEvent(0);
        Intent open = shadowOf(circle).getNextStartedActivity();
        assertEquals(0, open.getIntExtra("cover", 1));
        assertTrue(circle.isFinishing());
        // Scheduled again because the first timer was removed, so the full screen's normal list
        // has one row to tap.
        timer.scheduleTimerAlarm(5);
        MainActivityQCircle full = Robolectric.buildActivity(MainActivityQCircle.class, open).setup().get();
        tapOnlyTimerSwitch(full, R.id.alarmList);
        assertEquals(View.VISIBLE, full.nonCoverRoot.getVisibility());
        assertEquals(0, full.adView.getTag());
        assertEquals(View.VISIBLE, full.arrowView.getVisibility());

        // Closing the cover (state 1) finishes the full screen.
        sendCoverEvent(1);
        assertTrue(full.isFinishing());
    }

    @Test
    public void ringingScreenShowsCircleButtonsWhenCoverCloses() throws Exception {
        Alarm alarm = AlarmScheduler.getAlarm(app.getContentResolver(), 1);
        Intent ring = new Intent(app, DismissActivity.class).putExtra("intent.extra.alarm.droom.sleepIfUCanonh", alarm);
        DismissActivity screen = Robolectric.buildActivity(DismissActivity.class, ring).setup().get();
        // Before any cover event the circle buttons are hidden.
        assertEquals(View.GONE, screen.circleAlertLayout.getVisibility());

        sendCoverEvent(1);
        // The close event swaps the normal alert for the circle layout, whose snooze shows and
        // whose dismiss button finishes the ringing screen.
        assertEquals(View.VISIBLE, screen.circleAlertLayout.getVisibility());
        assertEquals(View.GONE, screen.alertLayout.getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.snoozeQ).getVisibility());
        screen.findViewById(R.id.dismissQ).performClick();
        assertTrue(screen.isFinishing());
    }
}
