/*
 * Volley error callback for the server weather request. When the error carries an HTTP response,
 * it logs the status code and requests weather by the activity's stored coordinates instead. An
 * error with no network response triggers no fallback.
 */
package droom.sleepIfUCanonh.activity;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import droom.sleepIfUCanonh.utils.Logger;

class ServerErrorListener implements Response.ErrorListener {
    final DismissActivity activity;

    ServerErrorListener(DismissActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if (error.networkResponse != null) {
            Logger.logError("Error Response code: " + error.networkResponse.statusCode);
            activity.requestWeatherByCoords(activity.latitude, activity.longitude);
        }

    }
}
