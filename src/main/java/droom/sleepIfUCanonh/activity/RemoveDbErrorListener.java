/*
 * Logs a failed DELETE of the remote database backup and prints its stack trace. The upload or
 * restore that sent the request carries on regardless.
 */
package droom.sleepIfUCanonh.activity;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import droom.sleepIfUCanonh.utils.Logger;

class RemoveDbErrorListener implements Response.ErrorListener {

    final BackupDialog dialog;

    RemoveDbErrorListener(final BackupDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        Logger.logError("remove db error:" + volleyError.toString());
        volleyError.printStackTrace();
    }
}
