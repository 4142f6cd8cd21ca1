/*
 * Closes the license dialog when its Cancel button is clicked; clicks from any other view id are
 * ignored.
 */
package droom.sleepIfUCanonh.activity;

import android.view.View;

import droom.sleepIfUCanonh.R;

class LicenseDialogClickListener implements View.OnClickListener {
    final LicenseDialog dialog;

    LicenseDialogClickListener(LicenseDialog dialog) {
        this.dialog = dialog;
    }

    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.btnCancel:
                this.dialog.dismiss();
        }

    }
}
