/*
 * Handles a geolocation JSON reply by logging it, then saving its country code and then its
 * latitude and longitude through AppUtils.
 */
package droom.sleepIfUCanonh.activity;

import com.android.volley.Response;

import org.json.JSONException;
import org.json.JSONObject;

import droom.sleepIfUCanonh.utils.AppUtils;
import droom.sleepIfUCanonh.utils.Logger;

class GeoLocationResponseListener implements Response.Listener {
    final MainActivity activity;

    GeoLocationResponseListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(Object response) {
        // The cast assumes the response is a JSONObject; any other type throws ClassCastException
        // here.
        handleLocation((JSONObject) response);
    }

    public void handleLocation(JSONObject response) {
        String countryCode = null;
        String latitude = null;
        String longitude = null;
        Logger.logError(
                "MainActivity,Success Response: " + response.toString());

        try {
            // All three keys are read before anything is saved, so a missing key throws
            // JSONException and nothing is stored.
            latitude = response.get("latitude").toString();
            // toString turns a JSON number such as 37.5 into the text 37.5, which parseDouble
            // later reads back.
            longitude = response.get("longitude").toString();
            countryCode = response.get("country_code").toString();

            Logger.logError("MainActivity,Country:" + countryCode);

            AppUtils.saveCountryCode(
                    activity.getApplicationContext(),
                    countryCode);

            // A non-numeric coordinate makes parseDouble throw NumberFormatException, after the
            // country code has already been saved; it is caught like a missing key.
            AppUtils.saveLocation(
                    activity.getApplicationContext(),
                    Double.parseDouble(latitude),
                    Double.parseDouble(longitude));
        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
        }
    }
}
