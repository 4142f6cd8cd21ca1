/*
 * Tests the math and shake dismissal missions from the alarm editor through to the ringing screen.
 * The static helpers are shared steps, used in order: openEditor sets the clock a minute ahead,
 * pickMission opens the turn-off list and a mission row, saveAndRing confirms, saves and fires the
 * alarm by hand, and assertDismissed checks the result. solve, type and shake act for the user on
 * the ringing screen, while the last tests call MathProblem and the shake threshold directly.
 * AlarmSettings and ShakeSensorManager are singletons shared across tests, which is why setUp
 * clears the paused flag.
 */
package droom.sleepIfUCanonh.activity;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

import java.util.Calendar;

import droom.sleepIfUCanonh.R;
import droom.sleepIfUCanonh.Screens;
import droom.sleepIfUCanonh.activity.preference.TurnOffPreference;
import droom.sleepIfUCanonh.db.Alarm;
import droom.sleepIfUCanonh.db.AlarmScheduler;
import droom.sleepIfUCanonh.db.MathProblem;
import droom.sleepIfUCanonh.internal.AlarmKlaxon;
import droom.sleepIfUCanonh.internal.ShakeSensorManager;
import droom.sleepIfUCanonh.utils.AlarmSettings;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 14 and 15: math and shake missions, from the editor's mission list to the dismissed alarm. */
@RunWith(RobolectricTestRunner.class)
public class MathShakeMissionTest {
    /**
     * Indexed by digit value, so DIGITS[7] is the button for 7.
     */
    private static final int[] DIGITS = {R.id.btn0, R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4,
            R.id.btn5, R.id.btn6, R.id.btn7, R.id.btn8, R.id.btn9};
    private Application app;
    private SensorManager sensors;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Every data source reports a 1000 ms duration and no preparation delay, so the ringing
        // sound can be prepared without real media.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // Without a registered accelerometer, getDefaultSensor would return null and neither the
        // ringing screen nor shake() would have a sensor.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        AlarmSettings.getInstance().setPaused(false);
    }

    /** The editor with its clock one minute ahead, so its alarm is the next one. */
    static SetAlarmActivity openEditor() {
        SetAlarmActivity editor = Robolectric.buildActivity(SetAlarmActivity.class).setup().get();
        Calendar soon = Calendar.getInstance();
        soon.add(Calendar.MINUTE, 1);
        TimePicker clock = editor.findViewById(R.id.tpDigital);
        // Hour and minute come from one calendar moved a minute ahead, so 23:59 correctly becomes
        // 00:00.
        clock.setHour(soon.get(Calendar.HOUR_OF_DAY));
        clock.setMinute(soon.get(Calendar.MINUTE));
        return editor;
    }

    /** Taps the editor's turn-off row, then the mission's row; returns the mission screen's intent. */
    static Intent pickMission(SetAlarmActivity editor, int row) {
        ListView prefs = editor.getListView();
        ListAdapter adapter = prefs.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // The turn-off preference is found by identity among the list's items, wherever it
            // sits, and clicked to open its dialog.
            if (adapter.getItem(i) == editor.findPreference("turnOffMode")) prefs.performItemClick(null, i, i);
        }
        // Idling lets the mission dialog show before its list is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        ListView missions = turnOff(editor).getDialog().findViewById(android.R.id.list);
        missions.performItemClick(null, row, row);
        return shadowOf(editor).getNextStartedActivity();
    }

    static TurnOffPreference turnOff(SetAlarmActivity editor) {
        return (TurnOffPreference) editor.findPreference("turnOffMode");
    }

    /** OK in the mission list, Save, then the alarm fires: returns the ringing screen. */
    static ActivityController<DismissActivity> saveAndRing(SetAlarmActivity editor) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The dialog's OK must come before Save so the chosen mission is part of what gets saved.
        turnOff(editor).getDialog().findViewById(R.id.dialogOk).performClick();
        editor.findViewById(R.id.alarm_save).performClick();
        Screens.settle();
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // The alarm manager only records the alarm, so the saved intent of its pending intent is
        // broadcast directly to make it fire.
        app.sendBroadcast(shadowOf(shadowOf(am).getNextScheduledAlarm().operation).getSavedIntent());
        Screens.settle();
        // The broadcast starts the alarm service; it is built from that recorded intent and given
        // start id 1, and the ringing screen is then built from the activity it started.
        Robolectric.buildService(AlarmKlaxon.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        ActivityController<DismissActivity> ring =
                Robolectric.buildActivity(DismissActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        Screens.settle();
        return ring;
    }

    static void assertDismissed(DismissActivity ring) {
        // Dismissal shows up as a started main activity with dismissed = true while the ringing
        // screen finishes.
        Intent main = shadowOf(ring).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(main.getBooleanExtra("dismissed", false));
        assertTrue(ring.isFinishing());
    }

    /** Evaluates "A+B", "A+B+C" or "(AxB)+C" as shown on the screen. */
    static int solve(String problem) {
        int sum = 0;
        // Brackets are stripped, the text is split on '+' into terms, and each term is split on
        // 'x' and multiplied. Example: "(12x3)+45" becomes "12x3+45", giving 36 + 45 = 81.
        for (String term : problem.replace("(", "").replace(")", "").split("\\+")) {
            int product = 1;
            for (String factor : term.split("x")) product *= Integer.parseInt(factor);
            sum += product;
        }
        return sum;
    }

    private static void type(DismissActivity ring, int answer) {
        // Each character minus '0' picks the digit button, so 81 taps 8, then 1, then the answer
        // button; a negative number would not map to a button.
        for (char c : String.valueOf(answer).toCharArray()) ring.findViewById(DIGITS[c - '0']).performClick();
        ring.findViewById(R.id.ibAnswer).performClick();
    }

    private void shake(double gBeyondGravity) {
        Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // The reading is gravity scaled by one plus the extra g on the z axis: shake(2) sends 3 ×
        // 9.80665 ≈ 29.42 m/s², and shake(0) sends plain gravity, a reading at rest.
        float z = (float) ((1 + gBeyondGravity) * SensorManager.GRAVITY_EARTH);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{0, 0, z}).build());
    }

    @Test
    public void mathMissionIsSetInTheEditorAndSolvedOnTheKeypad() throws Exception {
        SetAlarmActivity editor = openEditor();
        // Row 3 of the mission list is the math mission.
        MathSettingActivity math = Robolectric.buildActivity(MathSettingActivity.class, pickMission(editor, 3)).setup().get();
        ((SeekBar) math.findViewById(R.id.sbLevelGreen)).setProgress(1);
        assertEquals(math.getString(R.string.level_2_example), ((TextView) math.findViewById(R.id.tvExampleEquation)).getText().toString());
        math.findViewById(R.id.btnMinus).performClick();
        math.findViewById(R.id.btnOk).performClick();
        assertEquals(3, turnOff(editor).getCheckedItem());

        DismissActivity ring = saveAndRing(editor).get();
        Alarm saved = AlarmScheduler.getAlarm(app.getContentResolver(), ring.alarm.alarmId);
        assertEquals(3, saved.turnOffMode);
        // The math label reads "M", difficulty, problem count, so the alarm needs two correct
        // answers at difficulty 1.
        assertEquals("M,1,2", saved.photoPath);

        TextView problem = ring.findViewById(R.id.tvMathProblem);
        String first = problem.getText().toString();
        assertTrue(first.matches("\\d\\d\\+\\d\\d\\+\\d\\d"));
        // A wrong answer keeps the same problem and turns the answer button red.
        type(ring, solve(first) + 1);
        assertEquals(first, problem.getText().toString());
        assertEquals(R.drawable.ui_button_red, shadowOf(ring.answerButton.getBackground()).getCreatedFromResId());
        // One delete per typed digit clears the wrong answer before the right one is typed.
        for (int i = 0; i < String.valueOf(solve(first) + 1).length(); i++) ring.findViewById(R.id.ibDelete).performClick();
        type(ring, solve(first));
        assertEquals(1, ring.answerProgressBar.getProgress());
        // One problem solved out of two fills the progress bar by one and dismisses nothing yet.
        assertNull(shadowOf(ring).getNextStartedActivity());
        type(ring, solve(problem.getText().toString()));
        assertDismissed(ring);
    }

    @Test
    public void shakeMissionIsSetInTheEditorAndDismissedByShaking() throws Exception {
        SetAlarmActivity editor = openEditor();
        SetShakeActivity setShake = Robolectric.buildActivity(SetShakeActivity.class, pickMission(editor, 2)).setup().get();
        ((NumberPicker) setShake.findViewById(R.id.numberPicker)).setValue(0);
        setShake.findViewById(R.id.btnOk).performClick();

        DismissActivity ring = saveAndRing(editor).get();
        assertEquals("5", AlarmScheduler.getAlarm(app.getContentResolver(), ring.alarm.alarmId).photoPath);
        ring.findViewById(R.id.ivShakingRing).performClick();
        // A strong reading followed by rest counts one shake; the first of the five comes while
        // the sound still plays.
        shake(2);
        shake(0);
        // Tapping the ring control leaves the sound unpaused; only the mute control below pauses
        // it.
        assertFalse(AlarmSettings.getInstance().isPaused());
        ring.findViewById(R.id.ivShakingMute).performClick();
        for (int i = 0; i < 3; i++) {
            shake(2);
            shake(0);
        }
        assertEquals("4", ((TextView) ring.findViewById(R.id.tvShakeCount)).getText().toString());
        assertTrue(AlarmSettings.getInstance().isPaused());
        assertNull(shadowOf(ring).getNextStartedActivity());
        // The fifth strong reading reaches the count, so the alarm is dismissed without a rest
        // reading after it.
        shake(2);
        assertDismissed(ring);
    }

    @Test
    public void shakeScreenOpensOnAShortLabelThatIsNoNumber() {
        AlarmSettings.getInstance().setTurnOffValue("Gym");
        SetShakeActivity setShake = Robolectric.buildActivity(SetShakeActivity.class).setup().get();
        // A turn-off value that is not a number leaves the picker at 5.
        assertEquals(5, ((NumberPicker) setShake.findViewById(R.id.numberPicker)).getValue());
    }

    @Test
    public void missionSetThenClosedWithBackIsReverted() {
        SetAlarmActivity editor = openEditor();
        // Row 0 opens no mission screen; confirming it makes it the committed choice before the
        // shake mission is tried.
        pickMission(editor, 0);
        turnOff(editor).getDialog().findViewById(R.id.dialogOk).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        SetShakeActivity setShake = Robolectric.buildActivity(SetShakeActivity.class, pickMission(editor, 2)).setup().get();
        setShake.findViewById(R.id.btnOk).performClick();
        // Backing out of the dialog after the shake screen returned reverts to row 0 and clears
        // the turn-off value.
        turnOff(editor).getDialog().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, turnOff(editor).getCheckedItem());
        assertNull(AlarmSettings.getInstance().getTurnOffValue());
    }

    @Test
    public void mathProblemAnswersMatchTheirProblemAtEachLevel() {
        // One expected problem shape per difficulty 0 to 4, from two two-digit addends up to a
        // three-digit by two-digit product plus four digits.
        String[] shapes = {"\\d{2}\\+\\d{2}", "\\d{2}\\+\\d{2}\\+\\d{2}", "\\(\\d{2}x[2-9]\\)\\+\\d{2}",
                "\\(\\d{2}x\\d{2}\\)\\+\\d{3}", "\\(\\d{3}x\\d{2}\\)\\+\\d{4}"};
        for (int level = 0; level < 5; level++) {
            MathProblem problems = new MathProblem("M," + level + ",1");
            // 200 problems per level, since each one is random.
            for (int i = 0; i < 200; i++) {
                problems.generate();
                assertTrue(problems.getProblem(), problems.getProblem().matches(shapes[level]));
                assertEquals(String.valueOf(solve(problems.getProblem())), problems.getAnswer());
            }
        }
    }

    @Test
    public void mathLabelIsParsedWithDefaultsForABrokenOne() {
        MathProblem label = new MathProblem("M,4,12");
        assertEquals(4, label.getDifficulty());
        assertEquals(12, label.getProblemCount());
        assertEquals("M,4,12", label.toString());
        // A label that cannot be parsed falls back to difficulty 2 and three problems.
        MathProblem broken = new MathProblem("M,x");
        assertEquals(2, broken.getDifficulty());
        assertEquals(3, broken.getProblemCount());
        label.setProblemCount(120);
        // The problem count is capped at 99.
        assertEquals(99, label.getProblemCount());
    }

    @Test
    public void shakeThresholdFollowsTheSensitivitySetting() {
        // sensitivity value, a shake just under its threshold, one just over (g beyond gravity)
        Object[][] cases = {{"0", 2.0, 2.2}, {"1", 1.2, 1.4}, {"2", 0.9, 1.1}, {"NORMAL", 1.4, 1.6}};
        for (Object[] c : cases) {
            PreferenceManager.getDefaultSharedPreferences(app).edit().putString("shake_sensitivity", (String) c[0]).commit();
            Alarm alarm = new Alarm();
            alarm.alarmId = 1;
            alarm.turnOffMode = 2;
            alarm.photoPath = "5";
            // The alarm goes in under this extra key, as a shake mission of five shakes, so the
            // ringing screen starts counting at once.
            Intent intent = new Intent(app, DismissActivity.class).putExtra("intent.extra.alarm.droom.sleepIfUCanonh", alarm);
            DismissActivity ring = Robolectric.buildActivity(DismissActivity.class, intent).setup().get();
            TextView count = ring.findViewById(R.id.tvShakeCount);
            shake((Double) c[1]);
            // A reading just under the threshold counts nothing.
            assertEquals(0, ShakeSensorManager.getInstance().getCount());
            shake((Double) c[2]);
            // Two strong readings in a row count once: a shake must drop back before another can
            // count.
            shake((Double) c[2]);
            assertEquals("1", count.getText().toString());
            // The threshold lies between the two case values: for "1" it is (1.2 + 1.4) / 2 = 1.3.
            // A reading of 0.6 × 1.3 = 0.78 g is not low enough to allow another count, while 0.4
            // × 1.3 = 0.52 g is, so only then does the strong reading that follows raise the count
            // to 2.
            double threshold = ((Double) c[1] + (Double) c[2]) / 2;
            shake(threshold * 0.6);
            shake((Double) c[2]);
            assertEquals("1", count.getText().toString());
            shake(threshold * 0.4);
            shake((Double) c[2]);
            assertEquals("2", count.getText().toString());
            // The shared manager is stopped before the next case builds a new screen, so the next
            // case starts its count at 0.
            ShakeSensorManager.getInstance().stop();
        }
    }
}
