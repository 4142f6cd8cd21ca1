/*
 * Handles a failed weather request. It restores the label that was set to loading during the
 * request, shows a network-error toast and switches the dialog to the refresh row.
 */
package droom.sleepIfUCanonh.activity;

import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import droom.sleepIfUCanonh.R;
import droom.sleepIfUCanonh.utils.Logger;

class WeatherDialogErrorListener implements Response.ErrorListener {

    final WeatherDialog dialog;

    WeatherDialogErrorListener(WeatherDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        dialog.todayWeatherText.setText(R.string.today_weather);
        Toast.makeText(dialog.getContext(), R.string.network_error, Toast.LENGTH_LONG).show();
        dialog.showWeather(true);
        // networkResponse is null when no HTTP response arrived, as on a timeout, so the status
        // code is logged only when one exists.
        if(error.networkResponse != null)
            Logger.logError("Error Response code: " + error.networkResponse.statusCode);
    }
}
