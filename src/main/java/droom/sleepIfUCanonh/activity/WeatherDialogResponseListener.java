/*
 * Receives the JSON body of a successful weather request. It copies temperature, city, icon and
 * description into the dialog's fields, saves the raw JSON through AppUtils and redraws the
 * weather row.
 */
package droom.sleepIfUCanonh.activity;

import com.android.volley.Response;

import droom.sleepIfUCanonh.R;
import droom.sleepIfUCanonh.utils.AppUtils;
import droom.sleepIfUCanonh.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

class WeatherDialogResponseListener implements Response.Listener {

    final WeatherDialog dialog;

    WeatherDialogResponseListener(WeatherDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onResponse(Object response) {
        // The raw Listener type delivers an Object, and JsonObjectRequest passes a JSONObject, so
        // the cast holds.
        parseResponse((JSONObject) response);
    }

    public void parseResponse(JSONObject response) {
        Logger.logError("Success Response: " + response.toString());
        // The label is reset before parsing, so it leaves the loading state even if parsing fails.
        dialog.todayWeatherText.setText(R.string.today_weather);
        try {

            String temperatureCurrent = response.getJSONObject("main").get("temp").toString();
            // A missing temp_min or temp_max throws here, and then none of the fields below are
            // set.
            response.getJSONObject("main").get("temp_min").toString();
            response.getJSONObject("main").get("temp_max").toString();
            dialog.cityName = response.get("name").toString();
            dialog.iconCode = response.getJSONArray("weather").getJSONObject(0).get("icon").toString();
            dialog.description = response.getJSONArray("weather").getJSONObject(0).get("description").toString();
            // tempCurrent is set last among the fields, and the JSON is saved only after every
            // read has succeeded.
            dialog.tempCurrent = Double.parseDouble(temperatureCurrent);
            AppUtils.saveWeatherJson(dialog.getContext(), response.toString());
            dialog.showWeather(false);
        } catch(JSONException e) {
            // On a JSONException, fields set before the failure stay changed, nothing is saved and
            // the rows are not redrawn.
            e.printStackTrace();
        }
    }
}
