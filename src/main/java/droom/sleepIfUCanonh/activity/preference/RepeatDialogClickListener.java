package droom.sleepIfUCanonh.activity.preference;

import android.view.View;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import droom.sleepIfUCanonh.R;

/**
 * Handles OK and Cancel in the repeat dialog. The dialog edits originalAlarm. OK copies it into
 * alarm, and Cancel copies alarm back into it, so the two match after either button.
 */
class RepeatDialogClickListener implements View.OnClickListener {
    final RepeatPreference preference;


    RepeatDialogClickListener(RepeatPreference repeatPreference) {
        preference = repeatPreference;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialogOk:
                preference.alarm.set(preference.originalAlarm);
                preference.setSummary(preference.alarm.toDisplayString(preference.getContext(), true));
                preference.callChangeListener(preference.alarm);
                // getDialog() can return null here. In that case the stored dialog is dismissed
                // instead, and if that fails the error is reported and the user is asked to
                // restart.
                if (preference.getDialog() == null) {
                    try {
                        preference.dialog.dismiss();
                    } catch (Exception e) {
                        Crashlytics.logException(e);
                        Toast.makeText(preference.getContext(), R.string.please_restart, Toast.LENGTH_LONG).show();
                    }
                } else preference.getDialog().dismiss();
                break;

            case R.id.dialogCancel:
                preference.originalAlarm.set(preference.alarm);
                if (preference.getDialog() == null) {
                    try {
                        preference.dialog.dismiss();
                    } catch (Exception e) {
                        Crashlytics.logException(e);
                        Toast.makeText(preference.getContext(), R.string.please_restart, Toast.LENGTH_LONG).show();
                    }
                } else preference.getDialog().dismiss();
                break;
        }
    }
}
