/*
 * Robolectric tests for SetAlarmActivity opened from MainActivity. One test takes a single alarm
 * through add, edit, revert and delete. It compares the stored Alarm from AlarmScheduler, the next
 * alarm in the shadow AlarmManager and the toast text with values recomputed here. The other test
 * checks timePassed after a save at midnight. The private helpers find and tap preference rows,
 * build an editor from the intent MainActivity started, read a row's visible text, and compute the
 * expected trigger time and toast. main is set by the first test and read by openEditor and
 * openRow, so those two work only after it is assigned.
 */
package droom.sleepIfUCanonh.activity;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.DialogPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import droom.sleepIfUCanonh.R;
import droom.sleepIfUCanonh.Screens;
import droom.sleepIfUCanonh.db.Alarm;
import droom.sleepIfUCanonh.db.AlarmScheduler;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 7: the alarm editor, opened from the main screen, adds, edits, reverts and deletes an alarm. */
@RunWith(RobolectricTestRunner.class)
public class SetAlarmActivityTest {
    private StubServer server;
    private MainActivity main;

    @Before
    public void startServer() throws Exception {
        // A fresh StubServer for each test, stopped after it.
        server = StubServer.startForApp();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void addEditRevertDeleteFromMainScreen() throws Exception {
        // ShadowBuild changes the reported manufacturer before MainActivity is created, and the
        // whole flow below runs under that value.
        ShadowBuild.setManufacturer("Xiaomi");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screens.settle();
        ListView list = main.findViewById(R.id.alarmList);
        // The starting row count lets the add and delete steps be checked as +1 and back to the
        // start.
        int rows = list.getAdapter().getCount();

        // Add: 06:45, Mon/Wed/Fri, label, vibrate off, bundled alert 2, mission "default".
        main.findViewById(R.id.addAlarmButton).performClick();
        SetAlarmActivity editor = openEditor();
        setTime(editor, 6, 45);
        tapPref(editor, editor.repeatPreference);
        Dialog dialog = editor.repeatPreference.getDialog();
        // Days are listed Monday first, so rows 0, 2 and 4 are Mon, Wed and Fri; each tap idles
        // the looper.
        for (int day : new int[]{0, 2, 4}) tap((ListView) dialog.findViewById(android.R.id.list), day);
        dialog.findViewById(R.id.dialogOk).performClick();
        setLabel(editor, "Gym");
        tapPref(editor, editor.findPreference("vibrate"));
        DialogPreference ringtone = (DialogPreference) editor.findPreference("alarm");
        tapPref(editor, ringtone);
        // Row 3 of the ringtone dialog opens a second dialog of alerts, where row 1 is picked;
        // this gives ringtoneMode 3 and the summary "Alert 2".
        tap((ListView) ringtone.getDialog().findViewById(android.R.id.list), 3);
        Dialog alerts = ShadowDialog.getLatestDialog();
        tap((ListView) alerts.findViewById(android.R.id.list), 1);
        alerts.findViewById(R.id.dialogOk).performClick();
        DialogPreference mission = (DialogPreference) editor.findPreference("turnOffMode");
        tapPref(editor, mission);
        tap((ListView) mission.getDialog().findViewById(android.R.id.list), 0);
        mission.getDialog().findViewById(R.id.dialogOk).performClick();
        // before and after bracket the save, because the toast's rounded-up minutes can differ if
        // the clock crosses a minute boundary during the save.
        long before = System.currentTimeMillis();
        editor.findViewById(R.id.alarm_save).performClick();
        long after = System.currentTimeMillis();
        Screens.settle();

        assertTrue(editor.isFinishing());
        // Saving finishes the editor and starts TutorialActivity with category 2.
        Intent tutorial = shadowOf(editor).getNextStartedActivity();
        assertEquals(TutorialActivity.class.getName(), tutorial.getComponent().getClassName());
        assertEquals(2, tutorial.getIntExtra("category", 0));
        int id = editor.alarmId;
        Alarm saved = AlarmScheduler.getAlarm(main.getContentResolver(), id);
        assertTrue(saved.enabled);
        assertEquals(6 * 60 + 45, saved.hour * 60 + saved.minutes);
        // Bits 0, 2 and 4 are Mon, Wed and Fri: 1 + 4 + 16 = 21 = 0x15.
        assertEquals(0x15, saved.daysOfWeek.getBits());
        assertEquals("Gym", saved.message);
        assertFalse(saved.vibrate);
        assertEquals(3, saved.ringtoneMode);
        // The alert URI ends in a resource id, and the next line checks that this id resolves to
        // the entry name loud2.
        assertEquals("android.resource://droom.sleepIfUCanonh/2131165186", saved.alert.toString());
        assertEquals("loud2", main.getResources().getResourceEntryName(2131165186));
        assertEquals(0, saved.turnOffMode);
        // The expected trigger time is computed on its own by walking the calendar, not taken from
        // the app.
        long next = nextTime(6, 45, 0x15);
        assertEquals(next, scheduledTime());
        String toast = ShadowToast.getTextOfLatestToast();
        // The toast is passed as the assertion message, so a mismatch shows the actual text.
        assertTrue(toast, toast.equals(toastAt(next, before)) || toast.equals(toastAt(next, after)));
        assertEquals(rows + 1, list.getAdapter().getCount());
        // rowText joins the row's visible TextViews with single spaces; the new alarm is row 0.
        assertEquals("6:45 AM Mon, Wed, Fri Gym", rowText(list, 0));

        // Edit: the row opens the editor filled; 07:10 with vibrate on is saved over it.
        editor = openRow(list);
        TimePicker picker = editor.findViewById(R.id.tpDigital);
        assertEquals(6 * 60 + 45, picker.getHour() * 60 + picker.getMinute());
        assertEquals("Mon, Wed, Fri", editor.repeatPreference.getSummary().toString());
        assertEquals("Gym", ((EditTextPreference) editor.findPreference("label")).getText());
        assertEquals("Alert 2", editor.findPreference("alarm").getSummary().toString());
        // Tapping vibrate again turns it back on before saving over the same id.
        tapPref(editor, editor.findPreference("vibrate"));
        setTime(editor, 7, 10);
        editor.findViewById(R.id.alarm_save).performClick();
        Screens.settle();
        saved = AlarmScheduler.getAlarm(main.getContentResolver(), id);
        assertEquals(7 * 60 + 10, saved.hour * 60 + saved.minutes);
        assertTrue(saved.vibrate);
        assertEquals(nextTime(7, 10, 0x15), scheduledTime());

        // Revert: a changed label is dropped.
        editor = openRow(list);
        setLabel(editor, "Nap");
        // Revert finishes the editor, and the stored label stays "Gym" rather than "Nap".
        editor.findViewById(R.id.alarm_revert).performClick();
        assertTrue(editor.isFinishing());
        assertEquals("Gym", AlarmScheduler.getAlarm(main.getContentResolver(), id).message);

        // Delete, after the confirmation.
        editor = openRow(list);
        editor.findViewById(R.id.alarm_delete).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Delete this alarm?", shadowOf(confirm).getMessage().toString());
        // The positive button of the confirmation is what deletes the alarm.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.settle();
        assertNull(AlarmScheduler.getAlarm(main.getContentResolver(), id));
        assertEquals(rows, list.getAdapter().getCount());
        // With the alarm deleted, the shadow AlarmManager holds no next alarm.
        assertNull(shadowOf(alarmManager()).peekNextScheduledAlarm());
    }

    @Test
    public void timePassedIsRecomputedOnlyWhenTodayIsARepeatDay() {
        // Calendar numbers Sunday 1 to Saturday 7, and (d + 5) % 7 turns this into a Monday-first
        // index: Monday 2 → 0, Wednesday 4 → 2, Sunday 1 → 6.
        int today = (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7;
        // 00:00 today has always passed, so repeating on today sets timePassed; repeating only
        // tomorrow leaves it false. (today + 1) % 7 wraps Sunday's 6 round to Monday's 0.
        assertTrue(saveAtMidnight(1 << today).timePassed);
        assertFalse(saveAtMidnight(1 << (today + 1) % 7).timePassed);
    }

    private static SetAlarmActivity saveAtMidnight(int days) {
        // Built with no intent, so the editor starts from its own defaults; main is not used.
        SetAlarmActivity editor = Robolectric.buildActivity(SetAlarmActivity.class).setup().get();
        setTime(editor, 0, 0);
        editor.repeatPreference.setDaysOfWeek(new Alarm.DaysOfWeek(days));
        editor.findViewById(R.id.alarm_save).performClick();
        return editor;
    }

    private SetAlarmActivity openEditor() throws Exception {
        // The intent MainActivity last started, from the add button or a row tap, is replayed into
        // a new editor; settling lets the editor finish loading.
        Intent intent = shadowOf(main).getNextStartedActivity();
        SetAlarmActivity editor = Robolectric.buildActivity(SetAlarmActivity.class, intent).setup().get();
        Screens.settle();
        return editor;
    }

    private SetAlarmActivity openRow(ListView list) throws Exception {
        while (shadowOf(main).getNextStartedActivity() != null) ;
        tap(list, 0);
        return openEditor();
    }

    private static String rowText(ListView list, int position) {
        return texts(list.getAdapter().getView(position, null, list)).trim();
    }

    private static String texts(View view) {
        // Each TextView adds a space and then its text, and only VISIBLE children are visited, so
        // "6:45" followed by "AM" gives " 6:45 AM", whose leading space rowText trims off.
        String text = view instanceof TextView ? " " + ((TextView) view).getText() : "";
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (((ViewGroup) view).getChildAt(i).getVisibility() == View.VISIBLE) text += texts(((ViewGroup) view).getChildAt(i));
        }
        return text;
    }

    /** The next hour:minute on one of the Monday-first days, counted here by walking the calendar. */
    private static long nextTime(int hour, int minute, int days) {
        Calendar c = Calendar.getInstance();
        long now = c.getTimeInMillis();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        // Steps forward one day while the candidate is not strictly after now or its Monday-first
        // bit is clear. Example with 0x15: a Tuesday at 08:00 with target 06:45 moves to Wednesday
        // 06:45, and (4 + 5) % 7 = 2 is set, so it stops. The % is applied before the << and the
        // &.
        while (c.getTimeInMillis() <= now || (days & 1 << (c.get(Calendar.DAY_OF_WEEK) + 5) % 7) == 0) {
            c.add(Calendar.DAY_OF_YEAR, 1);
        }
        return c.getTimeInMillis();
    }

    /** The toast text for an alarm at time, shown at now (minutes rounded up). */
    private static String toastAt(long time, long now) {
        // Adding 59999 before dividing by 60000 rounds partial minutes up. For example, 3,600,001
        // ms gives 61 minutes, which shows as "1 hours 1 minutes from now".
        long minutes = (time - now + 59999) / 60000;
        // The hours part appears only from 60 minutes upward; the minutes part always appears,
        // even when it is 0.
        return "Alarm set for " + (minutes >= 60 ? minutes / 60 + " hours " : "") + minutes % 60 + " minutes from now";
    }

    private static AlarmManager alarmManager() {
        return (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
    }

    private static long scheduledTime() {
        // peekNextScheduledAlarm is null when nothing is scheduled, so this is only called after a
        // save.
        return shadowOf(alarmManager()).peekNextScheduledAlarm().getTriggerAtMs();
    }

    private static void setTime(SetAlarmActivity editor, int hour, int minute) {
        // Uses the analog or digital picker, whichever matches editor.analogClock, because only
        // that one is read on save.
        TimePicker picker = editor.findViewById(editor.analogClock ? R.id.tpAnalog : R.id.tpDigital);
        picker.setHour(hour);
        picker.setMinute(minute);
    }

    private static void setLabel(SetAlarmActivity editor, String text) {
        EditTextPreference label = (EditTextPreference) editor.findPreference("label");
        tapPref(editor, label);
        label.getEditText().setText(text);
        ((AlertDialog) label.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static void tapPref(SetAlarmActivity editor, Preference preference) {
        ListView list = editor.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows are matched by reference; a preference that is not in the list is simply never
            // tapped, with no error.
            if (list.getAdapter().getItem(i) == preference) tap(list, i);
        }
    }

    private static void tap(ListView list, int position) {
        // A freshly built row view is passed to performItemClick, and idling afterwards runs the
        // dialogs and other work the click posts.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
