/*
 * Shows the alarm app's settings screen as a themed preference list, and keeps each preference's
 * summary in step with its chosen value by routing changes through this activity as the change
 * listener and taps through a shared click listener. onCreate picks the layout and style from a
 * stored theme index, loads one of two preference XML sets by locale, and may send the user off to
 * grant write-settings permission. Every onResume reloads the stored alarm volume and rebinds the
 * preferences, and onPause writes the volume back only when it differs from what was loaded.
 * onActivityResult finishes the device-admin request and the place picker, which adds a picked
 * place to a stored JSON list of at most three and to the open location dialog. dumpSettings,
 * dumpAlarms and uploadLogFile write diagnostic lines and send a log file with a PUT request.
 */
package droom.sleepIfUCanonh.activity;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.google.gson.Gson;
import com.mopub.mobileads.MoPubView;
import com.crashlytics.android.Crashlytics;

import droom.sleepIfUCanonh.R;
import droom.sleepIfUCanonh.activity.adapter.LocationAdapter;
import droom.sleepIfUCanonh.activity.preference.ThemeSelectPreference;
import droom.sleepIfUCanonh.db.Alarm;
import droom.sleepIfUCanonh.db.AlarmScheduler;
import droom.sleepIfUCanonh.internal.ActivityStack;
import droom.sleepIfUCanonh.internal.AdminReceiver;
import droom.sleepIfUCanonh.utils.ApiRequest;
import droom.sleepIfUCanonh.utils.AppUtils;
import droom.sleepIfUCanonh.utils.Constants;
import droom.sleepIfUCanonh.utils.FileLogger;
import droom.sleepIfUCanonh.utils.Logger;
import droom.sleepIfUCanonh.utils.PlaceInfo;
import droom.sleepIfUCanonh.utils.VolleyManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Settings for the Alarm Clock.
 */

public class SettingActivity extends PreferenceActivity implements Preference.OnPreferenceChangeListener {
	/**
	 * The preference list view; its selector comes from the current theme index.
	 */
	ListView settingsList;
	/**
	 * Holds the whole log file for upload, sized from the file's length before reading.
	 */
	byte[] logBytes;
	/**
	 * Created only when Constants.enabledCopy is false and stays null otherwise, which is why
	 * onDestroy checks it before destroying.
	 */
	MoPubView adView;
	Activity activity;

	/**
	 * Sent with the device-admin intent and matched again in onActivityResult to tell that result
	 * apart from the place picker's 121.
	 */
	private final int adminRequestCode = 221;

	/**
	 * Key in the default SharedPreferences for a JSON array of PlaceInfo; onActivityResult drops
	 * the oldest entry before adding a fourth.
	 */
	public static String LOCATION_SAVED_KEY = "LOCATION_SAVED"; //stores up to 3 recent locations

	/**
	 * Both listeners are built by field initializers, so they exist before onCreate wires them to
	 * views and preferences.
	 */
	View.OnClickListener settingClickListener = new FeedbackClickListener(this);
	Preference.OnPreferenceClickListener preferenceClickListener = new PreferenceClickListener(this);

	/**
	 * The place-picker branches of onActivityResult read this dialog's adapter, so it must be set
	 * before a picker result arrives; onDestroy dismisses it if it is still showing.
	 */
	LocationPrefDialog dialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Logger.logError("SettingActivity, oncreate");
		Crashlytics.log("SettingActivity");
		activity = this;

		// The same index selects the style, the layout, the list selector and the theme
		// preference's summary entry, so all of them must share one order.
		themeIndex = AppUtils.getThemeIndex(getApplicationContext());
		// setTheme has to run before setContentView so that the layout is inflated with the chosen
		// style.
		setTheme(themeStyles[themeIndex]);

		setContentView(themeLayouts[themeIndex]);
		ActivityStack.getInstance().push(this);

		AppUtils.logEvent(getApplicationContext(), "er_activity_setting");

		// The bottom banner is set up and loaded only when enabledCopy is false; otherwise adView
		// stays null.
		if (!Constants.enabledCopy) {
			adView = (MoPubView) findViewById(R.id.mopubView);
			adView.setAdUnitId(AppUtils.getAdUnitId(3));

			adView.setBannerAdListener(new BottomBannerListener(this));
			adView.loadAd();
		}

		View header = findViewById(R.id.header);
		TextView titleView = (TextView) header.findViewById(R.id.tv_title);
		titleView.setText(R.string.settings);
		// The shared header hides its button row, turns the settings button into a comment button
		// that opens feedback, and turns the back button into an info button that opens the about
		// screen.
		LinearLayout buttonLayout = (LinearLayout) findViewById(R.id.buttonLayout);
		buttonLayout.setVisibility(View.GONE);

		ImageButton settingButton = (ImageButton) findViewById(R.id.settingButton);
		settingButton.setImageResource(R.drawable.ico_comment);
		findViewById(R.id.settingButton).setOnClickListener(settingClickListener);

		ImageButton backButton = (ImageButton) header.findViewById(R.id.backButton);
		backButton.setVisibility(View.VISIBLE);
		backButton.setImageResource(R.drawable.ic_info);
		backButton.setOnClickListener(new OpenAboutClickListener(this));
		settingsList = (ListView) findViewById(android.R.id.list);
		settingsList.setSelector(AppUtils.getListSelector(themeIndex));

		// On Marshmallow or later, power-off mode 438 needs the write-settings grant; without it
		// the user is sent to the system screen and the activity finishes. finish() does not
		// return from this method, so the preferences below still load.
		if (AppUtils.isMarshmallowOrLater()) {
			// this power-off mode needs permission to write system settings
			if (AppUtils.getPowerOffMode(getApplicationContext()) == 438) {
				if (!Settings.System.canWrite(getApplicationContext())) {
					Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
					intent.setData(Uri.parse("package:" + getPackageName()));
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
					Toast.makeText(getApplicationContext(), R.string.system_warning_permission, Toast.LENGTH_LONG)
							.show();
					finish();
				}
				else {
					AppUtils.setWriteSettingsGranted(getApplicationContext(), Boolean.valueOf(true));

				}
			}
		}
		else {
			// Below Marshmallow, Settings.System.canWrite does not exist and the grant is recorded
			// directly.
			AppUtils.setWriteSettingsGranted(getApplicationContext(), Boolean.valueOf(true));
		}

		// The volume state is read before the preferences load, and the preference XML must be
		// added before any findPreference call, which otherwise returns null.
		loadState();
		loadPreferencesForLocale();

		snoozeDurationPref = (ListPreference) findPreference("snooze_duration");
		snoozeLimitPref = (ListPreference) findPreference("snooze_limit");
		pauseDurationPref = (ListPreference) findPreference("pause_duration");
		deactivatePref = (ListPreference) findPreference("deactivate");
		themePref = (ThemeSelectPreference) findPreference(getResources().getString(R.string.theme));

		// use the shorter title when the translated one is too long
		CheckBoxPreference gradFade = (CheckBoxPreference) findPreference("new_gradually_increase");
		if (gradFade != null) {
			// A title longer than 26 characters is swapped for the shorter crescendo wording and
			// its summary.
			if (gradFade.getTitle().toString().length() > 26) {
				gradFade.setTitle(getString(R.string.volume_crescendo));
				gradFade.setSummary(getString(R.string.volume_gradually_increase_summary));
			}
		}

		// When feature 8 is off, the location preference is removed from the general category, and
		// bindPreferences then finds it null and skips it.
		if (!AppUtils.isFeatureEnabled(getApplicationContext(), 8)) {
			Logger.logError("delete loc pref");
			Preference locPreference = findPreference("loc_setting");
			PreferenceCategory pCategory = (PreferenceCategory) findPreference("generalSetting");
			pCategory.removePreference(locPreference);
		}

		// The theme index must lie inside the entry array's range, or this lookup throws.
		themePref.setSummary(themePref.getEntries()[AppUtils.getThemeIndex(getApplicationContext())]);
	}

	/**
	 * loadedAlarmVolume starts equal to alarmVolume. onPause writes back only when the two differ.
	 */
	private void loadState() {
		// Reads the stored alarm volume and music volume.
		alarmVolume = AppUtils.getOriginalValue(getApplicationContext());
		musicVolume = AppUtils.getSavedMusicVolume(getApplicationContext());
		if (AppUtils.isVolumeOnRingScale(getApplicationContext())) {
			// A value stored on the ring scale is converted to the music scale before use.
			alarmVolume =
					AppUtils.convertToMusicScale(getApplicationContext(), alarmVolume, AudioManager.STREAM_RING);
		}
		// This copy is the baseline that onPause compares against.
		loadedAlarmVolume = alarmVolume;
	}

	private void loadPreferencesForLocale() {
		// Korean locale loads its own preference layout
		if (getResources().getConfiguration().locale.getCountry().equalsIgnoreCase("kr")) {
			addPreferencesFromResource(R.xml.settings_for_samsung);
		}
		else {
			addPreferencesFromResource(R.xml.translation_settings);
		}
	}

	private boolean isAutoTimeEnabled() {
		boolean isEnabled = false;
		try {
			// Returns true only when the system's automatic time setting equals 1; a missing
			// setting is logged and reads as false.
			isEnabled = (Settings.System.getInt(getContentResolver(), Settings.System.AUTO_TIME) == 1);
			Logger.logError("autotime check : " + isEnabled);
		}
		catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
		}
		return isEnabled;
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onResume() {
		Logger.logError("SettingActivity: onResume");
		super.onResume();

		// The volume baseline is reset on every resume, so a volume changed elsewhere while this
		// screen was away is not written back over.
		loadState();

		// Summaries and listeners are rebound on every resume, picking up values that may have
		// changed while the screen was hidden.
		bindPreferences();
	}

	@Override
	protected void onPause() {
		Logger.logError("SettingActivity: onPause");

		// -1 means no volume was ever loaded. Once a value is written back it is on the music
		// scale, so the ring-scale flag is cleared first.
		if (alarmVolume != -1 && loadedAlarmVolume != alarmVolume) {
			AppUtils.clearVolumeOnRingScale(getApplicationContext());

			AppUtils.setOriginalValue(getApplicationContext(), alarmVolume);
			AppUtils.setSavedMusicVolume(getApplicationContext(), musicVolume);
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		Logger.logError("SettingActivity: onDestroy");
		// Dismisses a location dialog that is still showing so that its window is not left
		// attached to the destroyed activity.
		if (dialog != null && dialog.isShowing()) {
			Logger.logError("SettingActivity: dismissing lsd");
			dialog.dismiss();
		}
		if (adView != null) {
			adView.destroy();
		}

		super.onDestroy();
	}

	/**
	 * Watches for pref being changed
	 */
	@Override
	public boolean onPreferenceChange(Preference pref, Object newValue) {
		// Each ListPreference branch maps the new value to its entry through findIndexOfValue,
		// which returns -1 when the value is not among the entry values, so newValue must be one
		// of them.
		if ("snooze_duration".equals(pref.getKey())) {
			ListPreference listPref = (ListPreference) pref;
			int index = listPref.findIndexOfValue((String) newValue);
			listPref.setSummary(listPref.getEntries()[index]);
		}
		else if ("snooze_limit".equals(pref.getKey())) {
			ListPreference listPref = (ListPreference) pref;
			int index = listPref.findIndexOfValue((String) newValue);
			listPref.setSummary(listPref.getEntries()[index]);
		}
		else if ("auto_silence".equals(pref.getKey())) {
			updateAutoSilenceSummary((ListPreference) pref, (String) newValue);
		}
		else if ("dismiss_sensitivity".equals(pref.getKey())) {
			ListPreference listPref = (ListPreference) pref;
			int index = listPref.findIndexOfValue((String) newValue);
			listPref.setSummary(listPref.getEntries()[index]);
		}
		else if ("shake_sensitivity".equals(pref.getKey())) {
			ListPreference listPref = (ListPreference) pref;
			int index = listPref.findIndexOfValue((String) newValue);
			listPref.setSummary(listPref.getEntries()[index]);
		}
		else if ("temp_unit".equals(pref.getKey())) {
			ListPreference listPref = (ListPreference) pref;
			int index = listPref.findIndexOfValue((String) newValue);
			listPref.setSummary(listPref.getEntries()[index]);
		}
		else if ("new_notification_setting".equals(pref.getKey())) {

			// This listener runs before the checkbox takes its new state, so isChecked() holds the
			// old value: an unchecked box being tapped turns notifications on and refreshes them,
			// and a checked one turns them off and cancels them.
			CheckBoxPreference checkBoxPref = (CheckBoxPreference) pref;
			boolean isChecked = checkBoxPref.isChecked();
			if (!isChecked) {
				AlarmScheduler.forceNotify = true;
				AppUtils.setNotificationEnabled(getApplicationContext(), true);
				AlarmScheduler.refreshNotification(getApplicationContext());
			}
			else {
				AlarmScheduler.forceNotify = false;
				AppUtils.setNotificationEnabled(getApplicationContext(), false);

				AlarmScheduler.cancelNotification(getApplicationContext());
			}

		}
		else if ("new_power_off_setting".equals(pref.getKey())) {
			Toast.makeText(getApplicationContext(), R.string.power_off_setting_caution, Toast.LENGTH_LONG).show();
		}
		else if ("uninstall_prevent_setting".equals(pref.getKey())) {
			// isChecked() again holds the old value: turning the setting on opens the system
			// device-admin request, whose outcome onActivityResult writes back to the box, and
			// turning it off removes this app's admin component.
			CheckBoxPreference checkBoxPref = (CheckBoxPreference) pref;

			//UnInstall Prevent Setting
			ComponentName adminComponent = new ComponentName(SettingActivity.this, AdminReceiver.class);
			if (!checkBoxPref.isChecked()) {
				Toast.makeText(getApplicationContext(), R.string.prevent_uninstall_caution, Toast.LENGTH_LONG)
						.show();
				Toast.makeText(getApplicationContext(), R.string.prevent_uninstall_caution, Toast.LENGTH_LONG)
						.show();
				Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
				intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, adminComponent);
				startActivityForResult(intent, adminRequestCode);
			}
			else {
				DevicePolicyManager policyManager = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
				policyManager.removeActiveAdmin(adminComponent);
			}
		}
		else if (pref.getKey().equals("promotion_code")) {
			// The code is compared case-insensitively, and redemption also needs automatic time to
			// be on; on success the flag is stored and the main screen is started.
			String promoCode = (String) newValue;
			if (promoCode.toLowerCase().equals("appoftheday")) {
				if (isAutoTimeEnabled()) {
					AppUtils.setPromotionRedeemed(getApplicationContext(), true);
					Toast.makeText(getApplicationContext(),"The promo code has been successfully redeemed", Toast.LENGTH_LONG).show();
					Intent mainIntent = new Intent(this, MainActivity.class);
					startActivity(mainIntent);
				}
				else
					Toast.makeText(getApplicationContext(),"Time setting have to be Auto-mode\nYou can change the setting(Setting -> Date&Time)", Toast.LENGTH_LONG).show();
			}
			else
			{
				Toast.makeText(getApplicationContext(), "Wrong promotion code", Toast.LENGTH_LONG).show();
			}
		}
		else if ("snooze_setting".equals(pref.getKey())) {
			// Index 0 hides the snooze duration and snooze limit preferences from the
			// "snoozeSetting" group, and any other index adds them back. The stored field
			// references are used because a removed preference can no longer be found by key.
			// Failures are only reported to Crashlytics.
			ListPreference listPref = (ListPreference) pref;
			int index = listPref.findIndexOfValue((String) newValue);
			listPref.setSummary(listPref.getEntries()[index]);
			Preference preference = findPreference("snoozeSetting");
			if (index == 0) {
				Logger.logError("index : " + index);
				try {
					((PreferenceGroup) preference).removePreference(snoozeDurationPref);
					((PreferenceGroup) preference).removePreference(snoozeLimitPref);
				}
				catch (Exception e) {
					Crashlytics.logException(e);
				}
			}
			else {
				try {
					((PreferenceGroup) preference).addPreference(snoozeDurationPref);
					((PreferenceGroup) preference).addPreference(snoozeLimitPref);
				}
				catch (Exception e) {
					Crashlytics.logException(e);
				}
			}
		}
		else if ("pause_duration".equals(pref.getKey())) {
			ListPreference listPref = (ListPreference) pref;
			int index = listPref.findIndexOfValue((String) newValue);
			listPref.setSummary(listPref.getEntries()[index]);
		}
		else if ("deactivate".equals(pref.getKey())) {
			ListPreference listPref = (ListPreference) pref;
			int index = listPref.findIndexOfValue((String) newValue);
			listPref.setSummary(listPref.getEntries()[index]);
		}
		else if ("loc_setting".equals(pref.getKey())) {
			Logger.logError("location pref changed");
			pref.setSummary("test");
		}

		// Returning true for every key lets each new value be stored, including promo codes that
		// were rejected.
		return true;
	}

	/**
	 * Set in onCreate and again in bindPreferences, but only when findPreference finds them, so
	 * after removal from the snooze group they keep pointing at the removed objects that the
	 * snooze branches re-add.
	 */
	ListPreference snoozeDurationPref, snoozeLimitPref, pauseDurationPref, deactivatePref;
	ThemeSelectPreference themePref;

	/**
	 * Bind the pref on same listener
	 */
	private void bindPreferences() {
		// Each summary is set from the current entry, then this activity becomes the change
		// listener so that later changes update the summary.
		ListPreference snoozeDuration = (ListPreference) findPreference("snooze_duration");
		if (snoozeDuration != null) {
			this.snoozeDurationPref = snoozeDuration;
			snoozeDurationPref.setSummary(snoozeDurationPref.getEntry());
			snoozeDurationPref.setOnPreferenceChangeListener(this);
		}

		ListPreference snoozeLimit = (ListPreference) findPreference("snooze_limit");
		if (snoozeLimit != null) {
			this.snoozeLimitPref = snoozeLimit;
			snoozeLimitPref.setSummary(snoozeLimitPref.getEntry());
			snoozeLimitPref.setOnPreferenceChangeListener(this);
		}

		ListPreference pauseDuration = (ListPreference) findPreference("pause_duration");
		if (pauseDuration != null) {
			this.pauseDurationPref = pauseDuration;
			pauseDurationPref.setSummary(pauseDurationPref.getEntry());
			pauseDurationPref.setOnPreferenceChangeListener(this);
		}

		ListPreference deactivate = (ListPreference) findPreference("deactivate");
		if (deactivate != null) {
			this.deactivatePref = deactivate;
			deactivatePref.setSummary(deactivatePref.getEntry());
			deactivatePref.setOnPreferenceChangeListener(this);
		}

		ListPreference autoSilence = (ListPreference) findPreference("auto_silence");
		// The auto-silence value must be numeric, because updateAutoSilenceSummary parses it as an
		// int.
		updateAutoSilenceSummary(autoSilence, autoSilence.getValue());
		autoSilence.setOnPreferenceChangeListener(this);

		ListPreference dismissSensitivity = (ListPreference) findPreference("dismiss_sensitivity");
		dismissSensitivity.setSummary(dismissSensitivity.getEntry());
		dismissSensitivity.setOnPreferenceChangeListener(this);

		ListPreference shakeSensitivity = (ListPreference) findPreference("shake_sensitivity");
		shakeSensitivity.setSummary(shakeSensitivity.getEntry());
		shakeSensitivity.setOnPreferenceChangeListener(this);

		ListPreference tempScale = (ListPreference) findPreference("temp_unit");
		tempScale.setSummary(tempScale.getEntry());
		tempScale.setOnPreferenceChangeListener(this);

		ListPreference snoozeSetting = (ListPreference) findPreference("snooze_setting");
		snoozeSetting.setSummary(snoozeSetting.getEntry());
		snoozeSetting.setOnPreferenceChangeListener(this);

		// A stored snooze setting of "0" hides the duration and limit preferences at bind time, as
		// onPreferenceChange does for index 0.
		if (snoozeSetting.getValue().equals("0")) {
			try {
				Preference preference = findPreference("snoozeSetting");
				((PreferenceGroup) preference).removePreference(snoozeDurationPref);
				((PreferenceGroup) preference).removePreference(snoozeLimitPref);
			}
			catch (Exception e) {
				Crashlytics.logException(e);
			}
		}

		ListPreference pause_duration = (ListPreference) findPreference("pause_duration");
		pause_duration.setSummary(pause_duration.getEntry());
		pause_duration.setOnPreferenceChangeListener(this);

		ListPreference deactivateSettings = (ListPreference) findPreference("deactivate");
		deactivateSettings.setSummary(deactivateSettings.getEntry());
		deactivateSettings.setOnPreferenceChangeListener(this);
		// The deactivate preference also gets the shared click listener, so a tap reaches that
		// listener before any value dialog.
		deactivateSettings.setOnPreferenceClickListener(preferenceClickListener);

		CheckBoxPreference newGradPref = (CheckBoxPreference) findPreference("new_gradually_increase");
		newGradPref.setOnPreferenceChangeListener(this);
		CheckBoxPreference newNotiPref = (CheckBoxPreference) findPreference("new_notification_setting");
		newNotiPref.setOnPreferenceChangeListener(this);
		CheckBoxPreference newOutputPref = (CheckBoxPreference) findPreference("new_output_source");
		newOutputPref.setOnPreferenceChangeListener(this);

		CheckBoxPreference newPowerPref = (CheckBoxPreference) findPreference("new_power_off_setting");
		newPowerPref.setOnPreferenceChangeListener(this);

		CheckBoxPreference preventUninstall = (CheckBoxPreference) findPreference("uninstall_prevent_setting");
		preventUninstall.setOnPreferenceChangeListener(this);

		CheckBoxPreference panel = (CheckBoxPreference) findPreference("panel_setting");
		panel.setOnPreferenceClickListener(preferenceClickListener);
		CheckBoxPreference exit = (CheckBoxPreference) findPreference("exit_setting");
		exit.setOnPreferenceClickListener(preferenceClickListener);

		Preference trans = findPreference("translation");
		if (trans != null) {
			trans.setOnPreferenceClickListener(preferenceClickListener);
		}

		Preference volPref = findPreference("dummy_volume_pref");
		if (volPref != null) {
			volPref.setOnPreferenceClickListener(preferenceClickListener);
		}

		// The location preference can be absent when feature 8 is off; when present, its summary
		// shows the saved place's name or the default text.
		Preference locPref = findPreference("loc_setting");
		if (locPref != null) {
			locPref.setOnPreferenceClickListener(preferenceClickListener);
			locPref.setOnPreferenceChangeListener(this);
			PlaceInfo pInfo = AppUtils.getSavedPlace(getApplicationContext());
			if (pInfo == null)
				locPref.setSummary(getApplicationContext().getString(R.string.location_default));
			else
				locPref.setSummary(pInfo.getName());
		}

		Preference backupPref = findPreference("backup");
		if (backupPref != null) {
			backupPref.setOnPreferenceClickListener(preferenceClickListener);
		}

		// The typed promo code reaches its check in onPreferenceChange.
		findPreference("promotion_code").setOnPreferenceChangeListener(this);

	}

	/**
	 * A premium-only setting tapped by a free user: an installed sponsored app whose reward is
	 * pending is opened; otherwise the upgrade dialog opens with -999.
	 */
	final void handleLocationPick() {
		if (AppUtils.getUpgradePackageName(this) != null) {
			AppUtils.launchShortcut(this);
		}
		else {
			AppUtils.showUpgradeDialog(this, themeIndex, -999);
		}
	}

	/**
	 * Update the auto silence time summary to have the number of minutes specified.
	 *
	 * @param pref    ListPreference for auto-silence time
	 * @param strTime String of minutes until auto-silence is enabled
	 */
	private void updateAutoSilenceSummary(ListPreference pref, String strTime) {
		// A non-numeric string throws NumberFormatException. -1 means never; any other number,
		// such as "10", is formatted into the minutes summary with 10.
		int time = Integer.parseInt(strTime);
		if (time == -1) {
			pref.setSummary(R.string.auto_silence_never);
		}
		else {
			String summary = getString(R.string.auto_silence_summary, Integer.valueOf(time));
			pref.setSummary(summary);
		}
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The admin result decides the checkbox state, replacing the toggle that
		// onPreferenceChange already allowed.
		if (requestCode == adminRequestCode) {
			if (resultCode == Activity.RESULT_OK) {
				CheckBoxPreference uninstallPrevent = (CheckBoxPreference) findPreference("uninstall_prevent_setting");
				uninstallPrevent.setChecked(true);
			}
			else {
				CheckBoxPreference uninstallPrevent = (CheckBoxPreference) findPreference("uninstall_prevent_setting");
				uninstallPrevent.setChecked(false);
			}
		} //Code for Location picker on settings page//
		else if (requestCode == 121) {
			if (resultCode == Activity.RESULT_OK) {
				// Turns the picked place into a PlaceInfo holding its name, latitude and
				// longitude.
				Place place = PlaceAutocomplete.getPlace(this, data);
				Logger.logError(
						"Place added: " + place.getName() + "lat: " + place.getLatLng().latitude + "lon: " + place.getLatLng().longitude);
				PlaceInfo pInfo = new PlaceInfo(place.getName().toString(), place.getLatLng().latitude, place.getLatLng().longitude);

				Gson gson = new Gson();

				SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
				String strLocationList = sp.getString(SettingActivity.LOCATION_SAVED_KEY, null);
				// A missing key and an empty stored list both end up as a new empty list.
				ArrayList<PlaceInfo> locationList =
						strLocationList == null ? null : gson.fromJson(strLocationList, new ArrayListTypeToken(this).getType());

				//update location list
				if (locationList != null && locationList.size() == 0) {
					locationList = null;
				}

				if (locationList == null) {
					locationList = new ArrayList<PlaceInfo>();
				}

				// keep at most three recent locations
				int locationSize = locationList.size();
				if (locationSize >= 3) {
					locationList.remove(0);
				}

				locationList.add(pInfo);
				String locationListString = gson.toJson(locationList);


				SharedPreferences.Editor e = sp.edit();
				e.putString(SettingActivity.LOCATION_SAVED_KEY, locationListString);
				// commit() writes synchronously, so the new list is stored before the dialog is
				// updated.
				e.commit();

				// The new name is inserted at adapter position 1 and selected. When the stored
				// list was already full, the item at position locationSize, 3 in that case, is
				// removed first so the dialog shows the same three recent places.
				LocationAdapter adapter = dialog.getAdapter();
				//keep previous 3 item list
				if (locationSize >= 3) {
					adapter.remove((String) adapter.getItem(locationSize));
				}
				adapter.insert(place.getName().toString(), 1);

				//update selected item
				adapter.setSelected(1);

				adapter.notifyDataSetChanged();

				dialog.setAdapter(adapter);
			}
			else if (resultCode == PlaceAutocomplete.RESULT_ERROR) {
				// On a picker error, the status message is logged and the dialog's selection goes
				// back to position 0.
				Status status = PlaceAutocomplete.getStatus(this, data);
				Logger.logError("Place error");
				Logger.logError(status.getStatusMessage());

				LocationAdapter adapter = dialog.getAdapter();

				//update selected item
				adapter.setSelected(0);

				adapter.notifyDataSetChanged();

				dialog.setAdapter(adapter);
			}

			else if (resultCode == Activity.RESULT_CANCELED) {
				// A cancelled pick only logs, leaving the stored list and the dialog as they were.
				Logger.logError("Place cancelled");
			}
		}
	}

	/**
	 * Callback interface with one method taking an int result.
	 */
	public static interface IntCallback {
		public void onResult(int val);
	}

	public void dumpSettings() {
		FileLogger.getInstance();
		FileLogger.appendLine("\n=========Settings=========");

		// Walks every stored key but logs only keys whose preference is a ListPreference with an
		// entry, or a CheckBoxPreference; other keys are skipped.
		for (String key : getPreferenceScreen().getSharedPreferences().getAll().keySet()) {
			Preference p = findPreference(key);
			if (p instanceof ListPreference) {
				if (p != null && ((ListPreference) p).getEntry() != null) {
					FileLogger.getInstance();
					FileLogger.appendLine(key + ": " + ((ListPreference) p).getEntry().toString());
				}
			}
			else if (p instanceof CheckBoxPreference) {
				if (p != null) {
					FileLogger.getInstance();
					FileLogger.appendLine(key + ": " + Boolean.toString(((CheckBoxPreference) p).isChecked()));
				}

			}
		}
		FileLogger.getInstance();
		// Ends the block with the app's settings summary and a closing marker line.
		FileLogger.appendLine(AppUtils.getSettingsSummary(getApplicationContext()) + "\n=========Settings=========");

	}

	public void dumpAlarms() {
		Alarm alarm;
		Cursor c = AlarmScheduler.queryAlarms(getContentResolver());
		// A null cursor is logged and the method returns; an empty cursor writes nothing and is
		// just closed.
		if (c == null) {

			FileLogger.getInstance();
			FileLogger.appendLine("Current Alarm on List: " + "Cursor null");
			return;
		}
		if (c.moveToFirst()) {
			// Each row becomes one Alarm and one log line with its time, turn-off mode, photo
			// path, alert, repeat days, enabled flag, vibrate flag and label.
			do {
				alarm = new Alarm(c);
				String hour = "" + alarm.hour;
				String minutes = "" + alarm.minutes;
				String turnoffmode = "" + alarm.turnOffMode;
				String param = "" + alarm.photoPath;
				String alert = "" + alarm.alert;
				String repeat = alarm.daysOfWeek.toDisplayString(getApplicationContext(), true);
				String enabled = "" + alarm.enabled;
				String vibrate = "" + alarm.vibrate;
				String label = "" + alarm.message;

				FileLogger.getInstance();
				FileLogger.appendLine("Current Alarm on List, id:" + alarm.alarmId +
						", Time:" + hour + ":" + minutes + ", TurnOff:" + turnoffmode + ", param:" + param +
						", alert: " + alert + ", repeat: " + repeat + ", enabled: " + enabled + ", vibrate: " +
						vibrate + ", label: " + label);

			}
			while (c.moveToNext());
		}
		c.close();
	}

	final void uploadLogFile(File logFile) {
		// The length is cast to int, so the buffer holds at most the whole file as one array.
		logBytes = new byte[(int) logFile.length()];

		// A failed read is only logged; the request is still queued with whatever the buffer
		// holds.
		try {
			BufferedInputStream bis = new BufferedInputStream(new FileInputStream(logFile));
			bis.read(logBytes, 0, logBytes.length);
			bis.close();
		}
		catch (FileNotFoundException e) {
			Logger.logError("sendLogFileToServer: " + e.toString());
		}
		catch (IOException e) {
			Logger.logError("sendLogFileToServer: " + e.toString());
		}

		RequestQueue queue = VolleyManager.getInstance(getApplicationContext()).getRequestQueue();
		// The PUT target ends with the user id and the current time in milliseconds, so each
		// upload gets its own name. Success and error responses go to the listener classes built
		// with this activity.
		ApiRequest<byte[]> req =
				new LogUploadRequest(
						this,
						Request.Method.PUT,
						"https://api.logs.example/dev/log/s3/log.issue.android/" + AppUtils.getUserId(getApplicationContext()) + "_" + System
								.currentTimeMillis(), new LogUploadResponseListener(this), new ErrorResponseListener(this));
		// Each attempt waits up to 50,000 ms, with 2 retries at the default backoff multiplier.
		req.setRetryPolicy(new DefaultRetryPolicy(50_000, 2, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		queue.add(req);

	}

	///////// Variables //////
	Integer[] themeLayouts =
			new Integer[]{R.layout.set_alarm_green, R.layout.set_alarm_blue, R.layout.set_alarm_lilac,
					R.layout.set_alarm_red, R.layout.set_alarm_orange, R.layout.set_alarm_purple, R.layout.set_alarm_yellow};
	/**
	 * Seven styles, in the same order as themeLayouts, applied by setTheme in onCreate.
	 */
	Integer[] themeStyles =
			new Integer[]{
					R.style.PreferencesThemeGreen, R.style.PreferencesThemeBlue, R.style.PreferencesThemeLilac, R.style
					.PreferencesThemeRed, R.style.PreferencesThemeOrange, R.style.PreferencesThemePurple, R.style
					.PreferencesThemeYellow
			};

	int themeIndex;
	/**
	 * -1 marks a volume that was never loaded; loadState replaces it, and onPause skips the
	 * write-back while it is still -1.
	 */
	int alarmVolume = -1;
	int loadedAlarmVolume = -1;
	/**
	 * Read in loadState and written back together with alarmVolume in onPause.
	 */
	int musicVolume = 0;
}
