/*
 * Volley error callback that logs the status code of a failed response through Logger.logError,
 * and ignores errors that carry no network response.
 */
package droom.sleepIfUCanonh.utils;

import com.android.volley.Response;
import com.android.volley.VolleyError;

final class ErrorLogListener implements Response.ErrorListener {
    @Override
    public void onErrorResponse(VolleyError error) {
        if (error.networkResponse != null) {
            Logger.logError("Error Response code: " + error.networkResponse.statusCode);
        }
    }
}
