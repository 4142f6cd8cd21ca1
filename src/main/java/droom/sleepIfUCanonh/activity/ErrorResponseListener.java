/*
 * Turns a failed network request from the settings screen into a short readable message and writes
 * it to the debug log. Failures without an HTTP response are classified by error type. Failures
 * with one are classified by status code after the body is parsed as JSON. The message only
 * reaches the log, and nothing is shown to the user.
 */
package droom.sleepIfUCanonh.activity;

import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import droom.sleepIfUCanonh.utils.Logger;

import org.json.JSONObject;

class ErrorResponseListener implements Response.ErrorListener {
    final SettingActivity activity;

    ErrorResponseListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        String errorMessage = "Unknown error";
        NetworkResponse networkResponse = error.networkResponse;

        if (networkResponse == null) {
            // This is an exact class comparison, so a subclass of TimeoutError or
            // NoConnectionError falls through and keeps "Unknown error".
            if (error.getClass().equals(TimeoutError.class)) {
                errorMessage = "Request timeout";
            } else if (error.getClass().equals(NoConnectionError.class)) {
                errorMessage = "Failed to connect server";
            }
        } else {
            String result = new String(networkResponse.data);
            try {
                // The body must be JSON with both "status" and "message". Otherwise the exception
                // is caught and the message stays "Unknown error", even for a 404.
                JSONObject response = new JSONObject(result);
                String status = response.getString("status");
                String message = response.getString("message");

                Logger.debug("Error Status:" + status);
                Logger.debug("Error Message:" + message);

                if (networkResponse.statusCode == 404) {
                    errorMessage = "Resource not found";
                } else if (networkResponse.statusCode == 401) {
                    // For example, a 401 whose body message is "Session expired" becomes "Session
                    // expired Please login again". Status codes other than the four listed keep
                    // the default.
                    errorMessage = message + " Please login again";
                } else if (networkResponse.statusCode == 400) {
                    errorMessage = message + " Check your inputs";
                } else if (networkResponse.statusCode == 500) {
                    errorMessage = message + " Something is getting wrong";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        Logger.debug("Error:" + errorMessage);
    }
}
