/*
 * Applies or discards the repeat-day edits on a RepeatPreference when one of its dialog buttons is
 * pressed. OK copies pendingDays into days, shows the new days as the summary and passes days to
 * the change listener. Cancel resets pendingDays from days. Either button then closes the dialog.
 */
package droom.sleepIfUCanonh.activity.preference;

import android.view.View;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import droom.sleepIfUCanonh.R;

/**
 * Handles OK and Cancel in the repeat dialog. The dialog edits pendingDays. OK copies it into
 * days, and Cancel copies days back into it, so the two match after either button.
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
                preference.days.set(preference.pendingDays);
                preference.setSummary(preference.days.toDisplayString(preference.getContext(), true));
                preference.callChangeListener(preference.days);
                // getDialog() can return null here, so the dialog reference kept on the preference
                // is dismissed instead. A failure there is sent to the crash reporter and the user
                // is asked to restart.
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
                preference.pendingDays.set(preference.days);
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
