/*
 * Tests the ringing screen with helpers imported from AlarmFiresTest. ring adds an alarm with the
 * given mission mode and parameter, fires it, waits 200 ms and opens DismissActivity. Each test
 * then presses dismiss, snooze or mute, or the editor's preview, and checks the history rows, the
 * scheduled alarms, notifications, the services stopped and the music stream volume. setUp runs
 * both before and after each test.
 */
package droom.sleepIfUCanonh.activity;

import android.app.*;
import android.content.*;
import android.database.Cursor;
import android.media.AudioManager;
import android.os.Looper;
import android.preference.*;
import android.view.View;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.time.Duration;
import java.util.*;

import droom.sleepIfUCanonh.R;
import droom.sleepIfUCanonh.db.HistoryTable;
import droom.sleepIfUCanonh.internal.*;
import droom.sleepIfUCanonh.utils.AppUtils;

import static droom.sleepIfUCanonh.internal.AlarmFiresTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 8, 10 and 11: preview from the editor; dismiss, snooze and mute on the ringing screen. */
@RunWith(RobolectricTestRunner.class)
public class DismissActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
    private final AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);

    @Before
    @After // the next test class finds no ringing alarm either
    public void setUp() {
        newProcess();
    }

    private DismissActivity ring(int mode, String param) throws InterruptedException {
        addAlarm(0, mode, param);
        fire();
        Thread.sleep(200); // the klaxon's volume step
        return openScreen();
    }

    private List<String> stoppedServices() {
        List<String> names = new ArrayList<>();
        // Drains the queue of stopped-service intents. Each call returns, in stop order, only the
        // stops since the previous call.
        for (Intent i; (i = shadowOf(app).getNextStoppedService()) != null; ) names.add(i.getComponent().getClassName());
        return names;
    }

    @Test
    public void dismissWritesHistoryAndReopensMainScreenWithWeather() throws Exception {
        // The weather JSON is saved before ringing, so dismiss can pass its values on to
        // MainActivity: 21.5 and "Seoul" come back as the temp and locality extras.
        AppUtils.saveWeatherJson(app, "{\"main\":{\"temp\":21.5},\"name\":\"Seoul\",\"weather\":[{\"icon\":\"01d\",\"description\":\"clear\"}]}");
        DismissActivity screen = ring(0, "");
        screen.findViewById(R.id.dismiss).performClick();

        Cursor history = HistoryTable.queryAll(app.getContentResolver());
        assertTrue(history.moveToFirst() && history.getCount() == 1);
        assertEquals("Wake", history.getString(history.getColumnIndex("label")));
        SharedPreferences restart = app.getSharedPreferences("restartAlarm", 0);
        // The restartAlarm preferences must hold the dismissed alarm's id with isDismissed set to
        // true.
        assertTrue(restart.getInt("id", -1) == screen.alarm.alarmId && restart.getBoolean("isDismissed", false));
        // The list comparison also checks order: TaskService is stopped before AlarmKlaxon.
        assertEquals(Arrays.asList(TaskService.class.getName(), AlarmKlaxon.class.getName()), stoppedServices());
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(main.getBooleanExtra("dismissed", false));
        assertEquals(21.5, main.getDoubleExtra("temp", 0), 0);
        assertEquals("Seoul", main.getStringExtra("locality"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void snoozeSetsAlarmAfterSnoozeDurationWithNotificationWhoseTapCancelsIt() throws Exception {
        DismissActivity screen = ring(0, "");
        // With no snooze_duration set, the test expects ten minutes. Bounding the trigger by the
        // time before the click and the time after it allows for the time the click itself takes.
        long before = System.currentTimeMillis();
        screen.findViewById(R.id.snooze).performClick();
        long at = shadowOf(am).peekNextScheduledAlarm().getTriggerAtMs();
        assertTrue(at >= before + 10 * 60000 && at <= System.currentTimeMillis() + 10 * 60000);
        assertTrue(screen.isFinishing());

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Sending the notification's content intent stands in for a tap. After idling, both the
        // notification and the snooze alarm are gone.
        shadowOf(nm).getNotification(screen.alarm.alarmId).contentIntent.send();
        idle();
        assertNull(shadowOf(nm).getNotification(screen.alarm.alarmId));
        assertNull(shadowOf(am).peekNextScheduledAlarm());
    }

    @Test
    public void snoozeLimitOfOneHidesSnoozeWhenTheSnoozedAlarmRingsAgain() throws Exception {
        // With a limit of one, the single snooze is used up, so snooze is hidden when the same
        // alarm fires again.
        pref("snooze_limit", "1");
        ring(0, "").findViewById(R.id.snooze).performClick();
        fire();
        assertEquals(View.GONE, openScreen().findViewById(R.id.snooze).getVisibility());
    }

    @Test
    public void muteSilencesRampingAlarmForPauseDurationAtMostThreeTimes() throws Exception {
        // A five-unit pause, checked against eight seconds of looper time below, and a gradually
        // rising volume set up the mute test. Mode 4 rings with a barcode parameter.
        pref("pause_duration", "5");
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("new_gradually_increase", true).commit();
        DismissActivity screen = ring(4, "12345QR-CODE581274QQQ92fasd1dQQQDesk");
        View mute = screen.findViewById(R.id.mute);
        // Each of the first three mutes sets the volume to 0 and shows the mute counter. Advancing
        // the looper 8 seconds, past the pause, brings the volume back with mute still shown.
        for (int i = 0; i < 3; i++) {
            mute.performClick();
            if (i == 0) Thread.sleep(1200); // a step of the volume ramp falls due
            assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
            assertTrue(screen.findViewById(R.id.btnMuteCount).isShown());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
            assertTrue(audio.getStreamVolume(AudioManager.STREAM_MUSIC) > 0 && mute.isShown());
        }
        // A fourth press does not silence: the volume stays up and the mute button is hidden.
        mute.performClick();
        assertTrue(audio.getStreamVolume(AudioManager.STREAM_MUSIC) > 0);
        assertFalse(mute.isShown());
    }

    @Test
    public void previewFromEditorsPlayIconRingsUntilClosedThenRestoresVolume() throws Exception {
        // Volume 4 is set first so that the restore after closing can be checked.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 4, 0);
        SetAlarmActivity editor = Robolectric.buildActivity(SetAlarmActivity.class).setup().get();
        DialogPreference turnOff = (DialogPreference) editor.findPreference("turnOffMode");
        ListView prefs = editor.getListView();
        // Finds the turnOffMode row by identity with the preference object instead of relying on a
        // list position.
        for (int i = 0; i < prefs.getAdapter().getCount(); i++) {
            if (prefs.getAdapter().getItem(i) == turnOff) prefs.performItemClick(prefs.getAdapter().getView(i, null, prefs), i, i);
        }
        shadowOf(Looper.getMainLooper()).idle();
        ListView modes = turnOff.getDialog().findViewById(android.R.id.list);
        // The play icon of mode row 0 starts the preview, which asks for AlarmKlaxon to start.
        modes.getAdapter().getView(0, null, modes).findViewById(R.id.ivPlay).performClick();

        // The recorded start request is turned into a running AlarmKlaxon by hand, then given 200
        // ms for its volume step.
        Robolectric.buildService(AlarmKlaxon.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        Thread.sleep(200);
        // During the preview the klaxon sets the music volume to 15, up from the 4 set earlier.
        assertEquals(15, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        DismissActivity screen = openScreen();
        assertTrue(DismissActivity.isPreview);
        screen.findViewById(R.id.ivClose).performClick();
        // Closing the preview finishes the screen, stops AlarmKlaxon and puts the volume back to
        // 4.
        assertTrue(screen.isFinishing() && stoppedServices().contains(AlarmKlaxon.class.getName()));
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }
}
