/*
 * Volley success callback that treats the result as a JSONObject and logs its string form through
 * Logger.logError.
 */
package droom.sleepIfUCanonh.utils;

import com.android.volley.Response;

import org.json.JSONObject;

final class SuccessLogListener implements Response.Listener {
    @Override
    public void onResponse (Object result) {
        logSuccess((JSONObject) result);
    }
        public void logSuccess(JSONObject response) {
            Logger.logError("Success Response: " + response.toString());
    }
}
