/*
 * Records which button closed the theme dialog and then dismisses it. The preference's confirmed
 * flag is set to true for OK and false for Cancel. The flag is written before dismissal, so it
 * already holds the choice when the dialog closes. When getDialog() returns null, the stored
 * dialog field is dismissed, and a failure is reported with a restart prompt.
 */
package droom.sleepIfUCanonh.activity.preference;

import android.view.View;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import droom.sleepIfUCanonh.R;

class ThemeDialogClickListener implements View.OnClickListener {
    final ThemeSelectPreference preference;


    ThemeDialogClickListener(ThemeSelectPreference themeSelectPreference) {
        preference = themeSelectPreference;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialogOk:
                preference.confirmed = true;
                break;

            case R.id.dialogCancel:
                preference.confirmed = false;
                break;
        }
        if (preference.getDialog() == null) {
            try {
                preference.dialog.dismiss();
            } catch (Exception e) {
                Crashlytics.logException(e);
                Toast.makeText(preference.getContext(), R.string.please_restart, Toast.LENGTH_LONG).show();
            }
        } else preference.getDialog().dismiss();
    }
}
