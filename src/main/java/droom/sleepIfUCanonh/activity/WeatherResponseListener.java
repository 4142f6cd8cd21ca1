/*
 * Parses a weather JSON reply into DismissActivity's temperature, city name, country code, icon
 * and description fields, then caches the raw JSON through AppUtils. Unlike ServerResponseListener
 * there is no "cod" check. A JSONException is only printed, so no fallback request follows.
 */
package droom.sleepIfUCanonh.activity;

import com.android.volley.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import droom.sleepIfUCanonh.utils.AppUtils;
import droom.sleepIfUCanonh.utils.Logger;

class WeatherResponseListener implements Response.Listener {
    final DismissActivity activity;

    WeatherResponseListener(DismissActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(Object response) {
        parseWeather((JSONObject) response);

    }

    public void parseWeather(JSONObject response) {
        Logger.logError("openWeatherListener, Success Response: " + response.toString());
        JSONObject jsonObjMain;
        JSONArray jsonArrWeather;

        try {
            // Reads fixed paths: main.temp, name, sys.country, and the first weather element's
            // icon and description. A missing key throws at that point, leaving earlier fields set
            // and the cache unwritten.
            jsonObjMain = response.getJSONObject("main");
            activity.temperature = jsonObjMain.get("temp").toString();
            activity.weatherCityName = response.get("name").toString();
            activity.countryCode = response.getJSONObject("sys").get("country").toString();
            jsonArrWeather = response.getJSONArray("weather");
            activity.weatherIcon = jsonArrWeather.getJSONObject(0).get("icon").toString();
            activity.weatherDescription = jsonArrWeather.getJSONObject(0).get("description").toString();
            AppUtils.saveWeatherJson(activity.appContext, response.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
