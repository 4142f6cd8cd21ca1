/*
 * Logs why a backup upload failed and shows nothing to the user. With no server response, it names
 * a timeout or a connection failure and logs "Unknown error" for anything else. With a response,
 * it parses the body as JSON and logs its status and message fields.
 */
package droom.sleepIfUCanonh.activity;

import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import droom.sleepIfUCanonh.utils.Logger;

import org.json.JSONObject;

class UploadErrorListener implements Response.ErrorListener {
    final BackupDialog dialog;

    UploadErrorListener(final BackupDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        NetworkResponse networkResponse = error.networkResponse;
        String errorMessage = "Unknown error";
        if (networkResponse == null) {
            // The test uses exact class equality, not instanceof, so subclasses of these errors
            // fall through to "Unknown error".
            if (error.getClass().equals(TimeoutError.class)) {
                errorMessage = "Request timeout";
            } else if (error.getClass().equals(NoConnectionError.class)) {
                errorMessage = "Failed to connect server";
            }
        } else {
            String result = new String(networkResponse.data);
            // A body that is not JSON, or that lacks either field, only prints a stack trace. The
            // final log then still says "Unknown error", because errorMessage is unchanged on this
            // branch.
            try {
                JSONObject response = new JSONObject(result);
                String status = response.getString("status");
                String message = response.getString("message");
                Logger.logError("Error Status:" + status);
                Logger.logError("Error Message:" + message);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Logger.logError("Error:" + errorMessage);
    }
}
