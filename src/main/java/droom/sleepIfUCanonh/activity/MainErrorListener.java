/*
 * Volley error callback for MainActivity requests that logs the HTTP status code.
 */
package droom.sleepIfUCanonh.activity;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import droom.sleepIfUCanonh.utils.Logger;

class MainErrorListener implements Response.ErrorListener {
    final MainActivity activity;

    MainErrorListener(MainActivity activity) {
        this.activity = activity;
    }

    public void onErrorResponse(VolleyError error) {
        // networkResponse is null when no HTTP reply arrived, such as on a timeout or a lost
        // connection, and those errors log nothing.
        if(error.networkResponse != null) {
            Logger.logError("MainActivity,Error Response code: " + error.networkResponse.statusCode);
        }

    }
}
