package droom.sleepIfUCanonh.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.mopub.mobileads.MoPubView;

import droom.sleepIfUCanonh.R;
import droom.sleepIfUCanonh.activity.preference.RepeatPreference;
import droom.sleepIfUCanonh.activity.preference.RingtoneSelectPreference;
import droom.sleepIfUCanonh.activity.preference.TurnOffPreference;
import droom.sleepIfUCanonh.db.Alarm;
import droom.sleepIfUCanonh.db.AlarmScheduler;
import droom.sleepIfUCanonh.internal.ActivityStack;
import droom.sleepIfUCanonh.utils.AlarmSettings;
import droom.sleepIfUCanonh.utils.AppUtils;
import droom.sleepIfUCanonh.utils.Constants;
import droom.sleepIfUCanonh.utils.FileLogger;
import droom.sleepIfUCanonh.utils.ToastUtils;

/**
 * Alarm editor. Opened empty from the add button, or with the alarm of a tapped row in the extra
 * "intent.extra.alarm.droom.sleepIfUCanonh". Nothing is written to the database before Save; the
 * mission data of the turn-off mode lives in the shared AlarmSettings turnOffValue while editing.
 */
public class SetAlarmActivity extends PreferenceActivity implements Preference.OnPreferenceChangeListener,
        SharedPreferences.OnSharedPreferenceChangeListener, DialogInterface.OnDismissListener {

    /**
     * Set by the main screens each time they resume, cleared when an editor resumes.
     */
    static boolean mainResumed;

    int alarmId = -1;
    boolean alarmSaved;
    boolean analogClock;
    boolean timePassed;
    View adContainer;
    RepeatPreference repeatPreference;

    private Alarm originalAlarm;
    private int themeIndex;
    private MoPubView adView;
    private TimePicker digitalPicker, analogPicker;
    private CheckBox analogClockBox;
    private EditTextPreference labelPreference;
    private CheckBoxPreference vibratePreference;
    private RingtoneSelectPreference ringtonePreference;
    private TurnOffPreference turnOffPreference;
    private View.OnClickListener clickListener = new SetAlarmClickListener(this);

    Integer[] themeLayouts =
            new Integer[]{R.layout.set_alarm_green, R.layout.set_alarm_blue, R.layout.set_alarm_lilac,
                    R.layout.set_alarm_red, R.layout.set_alarm_orange, R.layout.set_alarm_purple, R.layout.set_alarm_yellow};
    Integer[] themeStyles =
            new Integer[]{R.style.PreferencesThemeGreen, R.style.PreferencesThemeBlue, R.style.PreferencesThemeLilac,
                    R.style.PreferencesThemeRed, R.style.PreferencesThemeOrange, R.style.PreferencesThemePurple,
                    R.style.PreferencesThemeYellow};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        themeIndex = AppUtils.getThemeIndex(getApplicationContext());
        setTheme(themeStyles[themeIndex]);
        setContentView(themeLayouts[themeIndex]);
        ActivityStack.getInstance().push(this);
        addPreferencesFromResource(R.xml.alarm_prefs);

        ((TextView) findViewById(R.id.header).findViewById(R.id.tv_title)).setText(R.string.set_alarm);
        findViewById(R.id.settingButton).setVisibility(View.GONE);
        findViewById(R.id.alarm_save).setOnClickListener(clickListener);
        findViewById(R.id.alarm_revert).setOnClickListener(clickListener);
        findViewById(R.id.alarm_delete).setOnClickListener(clickListener);

        View clockView = getLayoutInflater().inflate(R.layout.set_alarm_clock, null);
        digitalPicker = (TimePicker) clockView.findViewById(R.id.tpDigital);
        analogPicker = (TimePicker) clockView.findViewById(R.id.tpAnalog);
        analogClockBox = (CheckBox) clockView.findViewById(R.id.cbAnalogClock);
        analogClockBox.setOnClickListener(clickListener);
        getListView().addHeaderView(clockView, null, false);

        repeatPreference = (RepeatPreference) findPreference("setRepeat");
        labelPreference = (EditTextPreference) findPreference("label");
        vibratePreference = (CheckBoxPreference) findPreference("vibrate");
        ringtonePreference = (RingtoneSelectPreference) findPreference("alarm");
        turnOffPreference = (TurnOffPreference) findPreference("turnOffMode");
        repeatPreference.setOnPreferenceChangeListener(this);
        labelPreference.setOnPreferenceChangeListener(this);
        vibratePreference.setOnPreferenceChangeListener(this);
        turnOffPreference.setOnPreferenceChangeListener(this);

        originalAlarm = getIntent().getParcelableExtra("intent.extra.alarm.droom.sleepIfUCanonh");
        if (originalAlarm == null) {
            originalAlarm = new Alarm();
            // Ordinary alarms carry an empty padding like the seeded ones, so the list (ordered by
            // padding, then time) sorts a new alarm by its time; null would put it last.
            originalAlarm.padding = "";
            findViewById(R.id.alarm_delete).setVisibility(View.GONE);
        }
        alarmId = originalAlarm.alarmId;
        analogClock = AppUtils.isAnalogClock(getApplicationContext());
        analogClockBox.setChecked(analogClock);
        loadAlarm(originalAlarm);

        // The ringtone list writes the chosen mode here; every tap changes the stored value.
        getSharedPreferences("modeChange", 0).registerOnSharedPreferenceChangeListener(this);

        if (!Constants.enabledCopy) {
            adView = (MoPubView) findViewById(R.id.mopubView);
            adContainer = adView;
            adView.setAdUnitId(AppUtils.getAdUnitId(2));
            adView.setBannerAdListener(new SetAlarmBannerAdListener(this));
            adView.loadAd();
        }
        mainResumed = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The list was shown while this editor was in the background: its alarm may have been
        // deleted there, and then there is nothing left to edit.
        if (mainResumed && alarmId != -1 && AlarmScheduler.getAlarm(getContentResolver(), alarmId) == null) {
            finish();
        }
        mainResumed = false;
    }

    @Override
    protected void onDestroy() {
        getSharedPreferences("modeChange", 0).unregisterOnSharedPreferenceChangeListener(this);
        // Leaving without Save drops the edits from the shared settings too.
        if (!alarmSaved) {
            revertAlarm();
        }
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    /**
     * Puts the alarm's values into the clock, the preferences and the shared AlarmSettings.
     */
    private void loadAlarm(Alarm alarm) {
        digitalPicker.setHour(alarm.hour);
        digitalPicker.setMinute(alarm.minutes);
        analogPicker.setHour(alarm.hour);
        analogPicker.setMinute(alarm.minutes);
        updateClockView();
        repeatPreference.setDaysOfWeek(alarm.daysOfWeek);
        labelPreference.setText(alarm.message);
        labelPreference.setSummary(alarm.message);
        vibratePreference.setChecked(alarm.vibrate);
        ringtonePreference.setRingtone(alarm.silent ? null : alarm.alert);
        ringtonePreference.setSelectedIndex(alarm.ringtoneMode);
        AlarmSettings.getInstance().setTurnOffValue(alarm.photoPath);
        turnOffPreference.setCheckedItem(alarm.turnOffMode);
        syncSettings();
    }

    /**
     * Keeps the shared settings that the mission preview (PlayClickListener) reads in step with
     * the editor.
     */
    private void syncSettings() {
        AlarmSettings settings = AlarmSettings.getInstance();
        settings.setVibrate(vibratePreference.isChecked());
        settings.setRingtoneMode(ringtonePreference.getSelectedIndex());
        settings.setRingtoneUri(ringtonePreference.getRingtone());
        settings.setMessage(labelPreference.getText());
    }

    private TimePicker shownPicker() {
        return analogClock ? analogPicker : digitalPicker;
    }

    /**
     * Shows the analog or the digital clock, carrying the chosen time over to it.
     */
    void updateClockView() {
        TimePicker shown = shownPicker();
        TimePicker hidden = analogClock ? digitalPicker : analogPicker;
        if (hidden.getVisibility() == View.VISIBLE) {
            shown.setHour(hidden.getHour());
            shown.setMinute(hidden.getMinute());
        }
        hidden.setVisibility(View.GONE);
        shown.setVisibility(View.VISIBLE);
    }

    /**
     * True when the chosen time is not later today than currHour:currMin.
     */
    boolean checkTimePassed(int currHour, int currMin) {
        int hour = shownPicker().getHour();
        int minutes = shownPicker().getMinute();
        return hour < currHour || (hour == currHour && minutes <= currMin);
    }

    /**
     * Adds or updates the alarm (built from the editor when null) and returns its next time.
     */
    long saveAlarm(Alarm alarm) {
        if (alarm == null) {
            alarm = new Alarm();
            alarm.alarmId = alarmId;
            alarm.enabled = true;
            alarm.hour = shownPicker().getHour();
            alarm.minutes = shownPicker().getMinute();
            alarm.daysOfWeek = new Alarm.DaysOfWeek(repeatPreference.getDaysOfWeek().getBits());
            alarm.vibrate = vibratePreference.isChecked();
            alarm.message = labelPreference.getText();
            alarm.alert = ringtonePreference.getRingtone();
            alarm.silent = alarm.alert == null;
            alarm.ringtoneMode = ringtonePreference.getSelectedIndex();
            alarm.turnOffMode = turnOffPreference.getCheckedItem();
            alarm.photoPath = AlarmSettings.getInstance().getTurnOffValue();
            alarm.testFlag = originalAlarm.testFlag;
            alarm.latitude = originalAlarm.latitude;
            alarm.longitude = originalAlarm.longitude;
            alarm.padding = originalAlarm.padding;
        }
        long time;
        if (alarm.alarmId == -1) {
            time = AlarmScheduler.addAlarm(this, alarm);
            alarmId = alarm.alarmId;
        } else {
            time = AlarmScheduler.updateAlarm(this, alarm);
        }
        FileLogger.getInstance();
        FileLogger.writeEvent(System.currentTimeMillis(), Integer.valueOf(alarmId),
                "Save alarm" + (timePassed ? ", time already passed today" : ""));
        return time;
    }

    /**
     * Puts the editor and the shared settings back to the alarm as it came in.
     */
    void revertAlarm() {
        loadAlarm(originalAlarm);
    }

    void showDeleteDialog() {
        new AlertDialog.Builder(this)
                .setMessage(R.string.delete_alarm_confirm)
                .setPositiveButton(android.R.string.ok, new DeleteAlarmDialogListener(this))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        if (preference == labelPreference) {
            labelPreference.setSummary((String) newValue);
            AlarmSettings.getInstance().setMessage((String) newValue);
        } else if (preference == vibratePreference) {
            AlarmSettings.getInstance().setVibrate((Boolean) newValue);
        }
        return true;
    }

    /**
     * The ringtone list stores the tapped row under "ringtoneMode" (mode, or mode + 4 when it is
     * chosen again), so mode % 4 is the row: 0 ringtone picker, 1 music, 2 silent, 3 bundled
     * alerts.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        if (!"ringtoneMode".equals(key)) {
            return;
        }
        int mode = prefs.getInt(key, 0) % 4;
        if (mode == 0) {
            ringtonePreference.refreshAndDismiss();
            Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_ALARM);
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false);
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, ringtonePreference.getRingtone());
            startActivityForResult(intent, 0);
        } else if (mode == 1) {
            ringtonePreference.refreshAndDismiss();
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("audio/*");
            startActivityForResult(Intent.createChooser(intent, null), 1);
        } else if (mode == 2) {
            ringtonePreference.setRingtone(null);
            ringtonePreference.setSelectedIndex(2);
            ringtonePreference.refreshAndDismiss();
            syncSettings();
        } else {
            int alertIndex = 0;
            for (int i = 0; i < 9; i++) {
                if (AppUtils.getRingtoneUri(i).equals(ringtonePreference.getRingtone())) {
                    alertIndex = i;
                }
            }
            RingtoneSelectDialog dialog = new RingtoneSelectDialog(this, themeIndex, alertIndex, ringtonePreference);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setOnDismissListener(this);
            dialog.show();
        }
    }

    /**
     * The bundled-alert dialog has closed (OK or Cancel).
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        syncSettings();
    }

    /**
     * Request 0 is the system ringtone picker, 1 the music chooser. A cancelled pick keeps the
     * committed choice.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != 0 && requestCode != 1) {
            return;
        }
        Uri uri = null;
        if (resultCode == RESULT_OK && data != null) {
            uri = requestCode == 0
                    ? (Uri) data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI)
                    : data.getData();
        }
        if (uri != null) {
            ringtonePreference.setRingtone(uri);
            ringtonePreference.setSelectedIndex(requestCode);
        } else {
            ringtonePreference.commitSelection();
        }
        syncSettings();
    }

    /**
     * Toast with the time left until the alarm at hour:minute on daysOfWeek.
     */
    public static void notifyAlarmSet(Context context, int hour, int minute, Alarm.DaysOfWeek daysOfWeek) {
        showAlarmSetToast(context, AlarmScheduler.getNextOccurrence(hour, minute, daysOfWeek).getTimeInMillis());
    }

    /**
     * Toast with the time left until timeInMillis.
     */
    public static void showAlarmSetToast(Context context, long timeInMillis) {
        String left = AppUtils.formatRemainingTime(context, timeInMillis - System.currentTimeMillis());
        Toast toast = Toast.makeText(context, context.getString(R.string.alarm_set_toast, left), Toast.LENGTH_LONG);
        ToastUtils.replaceToast(toast);
        toast.show();
    }
}
