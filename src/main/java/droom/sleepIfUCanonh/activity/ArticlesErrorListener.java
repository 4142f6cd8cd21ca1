/*
 * Handles a failed Volley request for articles. It reports the cause to Crashlytics when the
 * server sent a response, then shows an error toast and finishes the activity.
 */
package droom.sleepIfUCanonh.activity;

import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.crashlytics.android.Crashlytics;

import droom.sleepIfUCanonh.R;

class ArticlesErrorListener implements Response.ErrorListener {
    final ArticlesActivity activity;

    ArticlesErrorListener(final ArticlesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Errors with no networkResponse skip the Crashlytics report and go straight to the toast.
        if (error.networkResponse != null)
            Crashlytics.logException(error.getCause());

        Toast.makeText(activity.getApplicationContext(), R.string.article_error, Toast.LENGTH_LONG).show();
        activity.finish();
    }
}
