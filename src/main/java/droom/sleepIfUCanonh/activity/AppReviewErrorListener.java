/*
 * On a failed review request, shows the news error toast and closes the review screen; the HTTP
 * status is logged only when the error carries a network response.
 */
package droom.sleepIfUCanonh.activity;

import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import droom.sleepIfUCanonh.R;
import droom.sleepIfUCanonh.utils.Logger;

class AppReviewErrorListener implements Response.ErrorListener {
    final AppReviewActivity activity;

    AppReviewErrorListener(AppReviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Errors such as timeouts or lost connections carry no network response.
        if (error.networkResponse != null) {
            Logger.logError(
                    "Error Response code: " + error.networkResponse.statusCode);
        }
        Toast.makeText(activity.getApplicationContext(),
                R.string.news_error, Toast.LENGTH_LONG)
                .show();
        activity.finish();
    }
}
