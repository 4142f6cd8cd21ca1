/*
 * Routes clicks inside the backup dialog. The OK button closes it, the upload and download panels
 * switch the dialog to view 1 or view 2, and the image OK button checks the typed code before any
 * request is sent.
 */
package droom.sleepIfUCanonh.activity;

import android.view.View;

import droom.sleepIfUCanonh.R;

class BackupClickListener implements View.OnClickListener {

    final BackupDialog dialog;

    BackupClickListener(final BackupDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnOk:
                dialog.dismiss();
                break;
            case R.id.llBackupUpload:
                dialog.showView(1);
                break;
            case R.id.llBackupDownload:
                dialog.showView(2);
                break;
            case R.id.ibOk:
                String code = dialog.codeEdit.getText().toString();

                // Only a code of exactly six characters reaches checkRemoteBackup, matching the
                // six-digit codes startUpload makes. For example, "12345" gets the wrong-code
                // toast and no request.
                if (code != null && code.length() == 6)
                    dialog.checkRemoteBackup(code);
                else
                    dialog.showWrongCodeToast();
                break;
            default:
                break;
        }
    }
}
