/*
 * Applies a downloaded backup database. The bytes go to a temp file, which is copied over
 * alarms.db. Only then is dbDownloaded set and restoreIfVerified asked to finish.
 */
package droom.sleepIfUCanonh.activity;

import com.android.volley.Response;

import droom.sleepIfUCanonh.utils.Logger;

class DbDownloadListener implements Response.Listener<byte[]> {
    final BackupDialog dialog;

    DbDownloadListener(final BackupDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onResponse(final byte[] response) {
        onDbDownloaded(response);
    }

    public void onDbDownloaded(byte[] result) {
        try {
            if (result != null) {
                // If writeTempDb fails it returns null, copyDbFile throws, and the catch below
                // shows the toast without setting the flag.
                dialog.copyDbFile(dialog.writeTempDb(result));
                Logger.logError("db backup, download success");
                dialog.dbDownloaded = true;
                dialog.restoreIfVerified();
            } else {
                Logger.logError("db backup, UNABLE TO DOWNLOAD FILE");
                dialog.showWrongCodeToast();
            }
        } catch (Exception e) {
            Logger.logError("db backup, UNABLE TO DOWNLOAD FILE");
            e.printStackTrace();
            dialog.showWrongCodeToast();
        }
    }
}
