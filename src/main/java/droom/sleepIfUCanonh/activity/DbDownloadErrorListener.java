/*
 * Handles a failed database download by logging it and showing the wrong-code toast. dbDownloaded
 * stays false, so no restore follows.
 */
package droom.sleepIfUCanonh.activity;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import droom.sleepIfUCanonh.utils.Logger;

class DbDownloadErrorListener implements Response.ErrorListener {

    final BackupDialog dialog;

    DbDownloadErrorListener(final BackupDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Logger.logError("db backup error response");
        dialog.showWrongCodeToast();
    }
}
