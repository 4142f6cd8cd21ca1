/*
 * Handles a failed premium-service request for PremiumUpgradeDialog. It marks the request as
 * answered, closes any loading dialog, reports the failure, and closes the upgrade dialog with a
 * network-error toast.
 */
package droom.sleepIfUCanonh.activity;

import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.crashlytics.android.Crashlytics;

import droom.sleepIfUCanonh.R;
import droom.sleepIfUCanonh.utils.Logger;

class PremiumErrorListener implements Response.ErrorListener {
    final PremiumUpgradeDialog dialog;

    PremiumErrorListener(PremiumUpgradeDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // With hasResponse set, a later showUpgradeProgress shows the free container instead of
        // sending a new request.
        dialog.hasResponse = true;

        dialog.hideLoading(null);

        // Only errors that carry an HTTP response are logged with their status code and sent to
        // Crashlytics; errors without one, such as timeouts, just get the toast.
        if (error.networkResponse != null) {
            Logger.logError("Error Response code: " + error.networkResponse.statusCode);
            Crashlytics.logException(error);
        }
        Toast.makeText(dialog.getContext(), R.string.network_error, Toast.LENGTH_LONG).show();
        dialog.dismiss();
    }
}
