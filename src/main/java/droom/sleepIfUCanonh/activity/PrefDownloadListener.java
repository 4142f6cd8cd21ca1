/*
 * Applies the downloaded preference JSON through restorePrefs, then sets prefDownloaded.
 * restoreIfVerified finishes once the database has also arrived.
 */
package droom.sleepIfUCanonh.activity;

import com.android.volley.Response;

import droom.sleepIfUCanonh.utils.Logger;

class PrefDownloadListener implements Response.Listener<String> {
    final BackupDialog dialog;

    PrefDownloadListener(final BackupDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onResponse(final String response) {
        onPrefDownloaded(response);
    }

    public void onPrefDownloaded(String result) {
        if (result != null) {
            Logger.logError("pref backup, Success Response: " + result.toString());
            // Exceptions from restorePrefs are not caught here, and they leave prefDownloaded
            // false.
            dialog.restorePrefs(result);
            dialog.prefDownloaded = true;
            dialog.restoreIfVerified();
        } else {
            Logger.logError("pref backup, response null");
            dialog.showWrongCodeToast();
        }
    }
}
