/*
 * Logs the server's reply to the log upload as text.
 */
package droom.sleepIfUCanonh.activity;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;

import droom.sleepIfUCanonh.utils.Logger;

class LogUploadResponseListener implements Response.Listener {
    final SettingActivity activity;

    LogUploadResponseListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(Object response) {
        // The raw listener receives Object, so the request must deliver a NetworkResponse or this
        // cast throws ClassCastException.
        handleResponse((NetworkResponse) response);
    }

    public void handleResponse(NetworkResponse response) {
        Logger.debug("resultResponse:" + new String(response.data));
    }
}
