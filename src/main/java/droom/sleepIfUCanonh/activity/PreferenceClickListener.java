/*
 * Handles clicks on the settings screen's preferences and picks the action by preference key. One
 * key opens a translation-help email, and others open the volume, location or backup dialogs.
 * Three keys are gated on the unlock flags in Constants. When neither enabledCopy nor forceFlag is
 * set, a gated click is undone, an upgrade toast is shown and the activity's handleLocationPick is
 * called. Each branch tests a distinct key, so at most one runs per click.
 */
package droom.sleepIfUCanonh.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.view.Window;
import android.widget.Toast;

import droom.sleepIfUCanonh.R;
import droom.sleepIfUCanonh.db.Alarm;
import droom.sleepIfUCanonh.db.AlarmScheduler;
import droom.sleepIfUCanonh.utils.AppUtils;
import droom.sleepIfUCanonh.utils.Constants;
import droom.sleepIfUCanonh.utils.Logger;

class PreferenceClickListener implements Preference.OnPreferenceClickListener {
    final SettingActivity activity;

    PreferenceClickListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {

        if (preference.getKey().equals("translation")) {

            Intent intent = new Intent(Intent.ACTION_SENDTO);
            intent.setType("message/rfc822");
            intent.setData(Uri.parse("mailto:" + activity.getResources().getString(R.string.cs_mail)));
            intent.putExtra(Intent.EXTRA_SUBJECT, AppUtils.getEmailSubject(activity));
            intent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.translation_help_mail));
            activity.startActivity(Intent.createChooser(intent, "Send email"));

        }


        if (preference.getKey().equals("dummy_volume_pref")) {
            Logger.debug("dummy_volume_pref clicked!!!");
            // The volume is restored to alarmVolume before the dialog opens. The dialog reports
            // changes back through VolumeChangeListener.
            AppUtils.setAlarmVolume(activity.getApplicationContext(), activity.alarmVolume);
            // The dialog receives the current theme and both stored volumes, alarm and music.
            VolumePrefDialog dialog = new VolumePrefDialog(activity, activity.themeIndex, activity.alarmVolume,
                activity.musicVolume, new VolumeChangeListener(this));

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A zero color is fully transparent, so the dialog's own layout supplies the visible
            // background. Because the dialog is non-cancelable, it can be closed only from its own
            // controls.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.show();
        }


        if (preference.getKey().equals("exit_setting") || preference.getKey().equals("panel_setting")) {

            if (!Constants.enabledCopy && !Constants.forceFlag) {
                // Preference.performClick runs the preference's own click before this listener, so
                // the checkbox has already toggled. Setting it to true leaves it checked whatever
                // the user did.
                CheckBoxPreference pref = (CheckBoxPreference) preference;
                pref.setChecked(true);
                Toast.makeText(activity, R.string.have_to_upgrade, Toast.LENGTH_LONG).show();
                activity.handleLocationPick();

            }
        }

        if (preference.getKey().equals("deactivate")) {

            ListPreference listpref = (ListPreference) preference;
            if (!Constants.enabledCopy && !Constants.forceFlag) {

                listpref = (ListPreference) preference;
                // The list dialog is already open when this listener runs. It is therefore reset
                // to "-1" and closed here, rather than being prevented from opening.
                listpref.setValue("-1");
                Toast.makeText(activity, R.string.have_to_upgrade, Toast.LENGTH_LONG).show();

                listpref.getDialog().dismiss();


                activity.handleLocationPick();

            } else {
	            Alarm alarm = AlarmScheduler.getNextAlarm(activity.getApplicationContext());
                // Even when unlocked, the dialog is closed if isDeletable rejects the next
                // scheduled alarm.
                if (!AlarmScheduler.isDeletable(activity.getApplicationContext(), alarm))
    	            listpref.getDialog().dismiss();
            }
        }


        if (preference.getKey().equals("loc_setting")) {
            Logger.debug("location pref clicked!");
	        LocationPrefDialog dialog = new LocationPrefDialog(activity, activity.themeIndex, activity.activity, preference);
            activity.dialog = dialog;
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.show();
        }


        if (preference.getKey().equals("backup")) {

            // The backup dialog keeps its default window background. setCancelable(false) alone
            // already blocks back-press and outside-touch cancelling.
            BackupDialog dialog = new BackupDialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(false);
            dialog.show();
        }

        // Returning false reports the click as not consumed, so the preference's default handling
        // after the listener still goes ahead.
        return false;
    }
}
