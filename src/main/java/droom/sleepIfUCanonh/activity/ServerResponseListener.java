/*
 * Parses the JSON reply to the server weather request into DismissActivity's weather fields and
 * caches the raw JSON through AppUtils. The reply's "cod" value gates this: anything but "200"
 * falls back to a weather request by the activity's coordinates. A JSONException while reading the
 * fields leads to the same fallback.
 */
package droom.sleepIfUCanonh.activity;

import com.android.volley.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import droom.sleepIfUCanonh.utils.AppUtils;
import droom.sleepIfUCanonh.utils.Logger;

class ServerResponseListener implements Response.Listener {
    final DismissActivity activity;

    ServerResponseListener(DismissActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(Object response) {
        parseServerResponse((JSONObject) response);
    }

    public void parseServerResponse(JSONObject response) {
        Logger.logError("ourServerListener, Success Response: " + response.toString());
        JSONObject jsonObjMain;
        JSONArray jsonArrWeather;

        try {
            // get(...).toString() accepts cod as a number or a string: both 200 and "200" compare
            // equal to "200" here.
            String cod = response.get("cod").toString();
            Logger.logError("@@@@@@@cod:" + cod);
            if (!cod.equals("200")) {
                activity.requestWeatherByCoords(activity.latitude, activity.longitude);
            } else {
                // Fields are assigned one at a time, so a JSONException partway leaves the earlier
                // fields updated and the JSON uncached before the fallback request.
                jsonObjMain = response.getJSONObject("main");
                activity.temperature = jsonObjMain.get("temp").toString();
                activity.weatherCityName = response.get("name").toString();
                activity.countryCode = response.getJSONObject("sys").get("country").toString();
                jsonArrWeather = response.getJSONArray("weather");
                // Only the first entry of the weather array is read, for both icon and
                // description.
                activity.weatherIcon = jsonArrWeather.getJSONObject(0).get("icon").toString();
                activity.weatherDescription = jsonArrWeather.getJSONObject(0).get("description").toString();
                AppUtils.saveWeatherJson(activity.appContext, response.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Logger.logError(e.toString());
            activity.requestWeatherByCoords(activity.latitude, activity.longitude);
        }
    }
}
