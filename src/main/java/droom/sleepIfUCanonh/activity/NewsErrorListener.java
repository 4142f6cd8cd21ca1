/*
 * On a failed news request, shows the news error toast and closes the news screen. The error
 * details are logged and the cause reported to Crashlytics only when the error carries a network
 * response; timeouts and connection failures skip that step.
 */
package droom.sleepIfUCanonh.activity;

import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.crashlytics.android.Crashlytics;

import droom.sleepIfUCanonh.R;
import droom.sleepIfUCanonh.utils.Logger;

class NewsErrorListener implements Response.ErrorListener {
    final NewsActivity activity;

    NewsErrorListener(NewsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if (error.networkResponse != null) {
            Logger.logError(String.valueOf(error.getCause()));
            Logger.logError(error.toString());
            Crashlytics.logException(error.getCause());
        }
        Toast.makeText(activity.getApplicationContext(),
                R.string.news_error, Toast.LENGTH_LONG).show();
        activity.finish();
    }
}
