/*
 * Handles the OK and Cancel buttons of the ringtone picker; both stop any preview first, so no
 * sound outlives the dialog.
 */
package droom.sleepIfUCanonh.activity;

import android.view.View;

import droom.sleepIfUCanonh.R;

class RingtoneDialogClickListener implements View.OnClickListener {
    final RingtoneSelectDialog dialog;

    RingtoneDialogClickListener(RingtoneSelectDialog dialog) {
        this.dialog = dialog;
    }

    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.dialogCancel:
                this.dialog.stopPlayback();
                // Cancel passes no ringtone to the preference and calls commitSelection instead.
                this.dialog.preference.commitSelection();
                this.dialog.dismiss();
                break;
            case R.id.dialogOk:
                this.dialog.stopPlayback();
                // OK stores the last tapped ringtone, or the dialog's initial URI if no row was
                // tapped, and sets the preference index to 3 whichever row was chosen.
                this.dialog.preference.setRingtone(this.dialog.ringtoneUri);
                this.dialog.preference.setSelectedIndex(3);
                this.dialog.dismiss();
                this.dialog.preference.refreshAndDismiss();
        }

    }
}
