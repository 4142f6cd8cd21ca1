/*
 * Logs a failed DELETE of the remote preference backup and prints its stack trace. The upload or
 * restore that sent the request continues unaffected.
 */
package droom.sleepIfUCanonh.activity;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import droom.sleepIfUCanonh.utils.Logger;

class RemovePrefErrorListener implements Response.ErrorListener {

    final BackupDialog dialog;

    RemovePrefErrorListener(final BackupDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        Logger.logError("remove pref error:" + volleyError.toString());
        volleyError.printStackTrace();
    }
}
