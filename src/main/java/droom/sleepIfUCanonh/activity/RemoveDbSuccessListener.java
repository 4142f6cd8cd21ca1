/*
 * Logs the JSON reply to a successful DELETE of the remote database backup. Nothing else reads the
 * result, so the caller never waits on it.
 */
package droom.sleepIfUCanonh.activity;

import com.android.volley.Response;

import droom.sleepIfUCanonh.utils.Logger;

import org.json.JSONObject;

class RemoveDbSuccessListener implements Response.Listener<JSONObject> {

    final BackupDialog dialog;

    RemoveDbSuccessListener(final BackupDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onResponse(final JSONObject response) {
        logSuccess(response);
    }

    public void logSuccess(JSONObject response) {
        Logger.logError("remove db success:" + response.toString());
    }
}
