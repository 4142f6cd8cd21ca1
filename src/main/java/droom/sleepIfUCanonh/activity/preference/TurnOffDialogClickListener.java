/*
 * Sets TurnOffPreference.okPressed from the tapped button, true for OK and false for Cancel, and
 * then dismisses the dialog. onDialogClosed reads this flag, not its positiveResult argument, to
 * decide whether to keep or revert the mode. So the flag must be set before dismiss. A null
 * getDialog() falls back to the stored dialog field.
 */
package droom.sleepIfUCanonh.activity.preference;

import android.view.View;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import droom.sleepIfUCanonh.R;

class TurnOffDialogClickListener implements View.OnClickListener {
    final TurnOffPreference preference;


    TurnOffDialogClickListener(TurnOffPreference turnOffPreference) {
        preference = turnOffPreference;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialogOk:
                preference.okPressed = true;
                break;

            case R.id.dialogCancel:
                preference.okPressed = false;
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
