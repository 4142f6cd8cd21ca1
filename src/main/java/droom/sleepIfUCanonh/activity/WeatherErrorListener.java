/*
 * Volley error callback for the direct weather request. It only logs the HTTP status code when the
 * error carries one and starts no fallback, unlike ServerErrorListener, which retries by
 * coordinates.
 */
package droom.sleepIfUCanonh.activity;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import droom.sleepIfUCanonh.utils.Logger;

class WeatherErrorListener implements Response.ErrorListener {
    final DismissActivity activity;

    WeatherErrorListener(DismissActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if (error.networkResponse != null) {
            Logger.logError("Error Response code: " + error.networkResponse.statusCode);
        }

    }
}
