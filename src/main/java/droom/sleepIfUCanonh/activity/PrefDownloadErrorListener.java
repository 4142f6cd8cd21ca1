/*
 * Handles a failed preferences download by logging it and showing the wrong-code toast.
 * prefDownloaded stays false, so restoreIfVerified won't proceed on this attempt.
 */
package droom.sleepIfUCanonh.activity;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import droom.sleepIfUCanonh.utils.Logger;

class PrefDownloadErrorListener implements Response.ErrorListener {
    final BackupDialog dialog;

    PrefDownloadErrorListener(final BackupDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Logger.logError("pref backup, error Response");
        dialog.showWrongCodeToast();
    }
}
