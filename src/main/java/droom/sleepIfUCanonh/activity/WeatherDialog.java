/*
 * Full-screen panel that shows today's weather, a few link rows and an optional banner ad. The
 * constructor takes initial weather values. onCreate looks up the views and calls
 * showWeatherOrOff, which either draws those values, draws the cached JSON, or starts a Volley
 * request. WeatherDialogResponseListener and WeatherDialogErrorListener write into this dialog's
 * package-visible fields and call showWeather, while WeatherClickListener drives refreshWeather
 * and showWeatherOrOff from taps. showWeather shows one of the weather row or the refresh row and
 * hides the weather-off row.
 */
package droom.sleepIfUCanonh.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.crashlytics.android.Crashlytics;
import com.mopub.mobileads.MoPubView;

import droom.sleepIfUCanonh.R;
import droom.sleepIfUCanonh.utils.AppUtils;
import droom.sleepIfUCanonh.utils.Constants;
import droom.sleepIfUCanonh.utils.Logger;
import droom.sleepIfUCanonh.utils.VolleyManager;

import org.json.JSONObject;

import java.util.Locale;

public class WeatherDialog extends Dialog {

    Context context;
    Activity activity;
    AlertDialog.Builder dialogBuilder;
    Button refreshButton;
    ImageView iconView;
    TextView locationText;
    TextView todayWeatherText;
    TextView newsText;
    TextView recommAppText;
    LinearLayout widgetsLayout;
    LinearLayout newsLayout;
    LinearLayout recommAppLayout;
    LinearLayout articlesLayout;
    LinearLayout fortuneLayout;
    LinearLayout weatherOffLayout;
    LinearLayout highAndLowLayout;
    RelativeLayout refreshLayout;
    RelativeLayout weatherLayout;
    boolean isLoaded = false;
    /**
     * Temperatures are kept in kelvin as received, and showWeather converts them. A tempCurrent of
     * -987 makes showWeatherOrOff fetch or load the saved weather instead of drawing these values.
     */
    double tempCurrent;
    double tempLow;
    double tempHigh;
    String description;
    String iconCode;
    String cityName;
    int themeIndex;
    /**
     * 0 draws Celsius and any other value draws Fahrenheit. It is read from the temp_unit
     * preference in onCreate.
     */
    private int tempUnit = 0;
    /**
     * Stays null when Constants.enabledCopy is true, which is why dismiss checks it.
     */
    MoPubView bannerView;

    TextView tempText;
    TextView lowestTempText;
    TextView highestTempText;
    TextView descriptionText;

    public WeatherDialog(Context context, Activity activity, double temp, double min, double max, String weather, String iconCode, String cityName) {
        // The full-screen theme makes the panel cover the whole screen with no title bar.
        super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        this.context = context;
        this.tempCurrent = temp;
        this.tempLow = min;
        this.tempHigh = max;
        this.description = weather;
        this.iconCode = iconCode;
        this.cityName = cityName;
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Crashlytics.log(WeatherDialog.class.getSimpleName());
        // temp_unit is stored as a string with a default of "0"; a non-numeric stored value makes
        // parseInt throw here.
        tempUnit = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString("temp_unit", "0"));
        themeIndex = AppUtils.getThemeIndex(context);
        int backColor = AppUtils.getPanelColor(context);
        setContentView(R.layout.weather_dialog);

        // The banner is created, given its listener and loaded only in this case;
        // WeatherBannerListener then shows or hides it.
        if (!Constants.enabledCopy) {
            bannerView = (MoPubView) findViewById(R.id.mopubView);
            bannerView.setAdUnitId(AppUtils.getAdUnitId(5));
            bannerView.setBannerAdListener(new WeatherBannerListener(this));
            bannerView.loadAd();
        }
        // Every view is looked up before showWeatherOrOff is called below, since that call may
        // draw the weather or start a request that sets todayWeatherText right away.
        weatherLayout = (RelativeLayout) findViewById(R.id.rlWeather);
        widgetsLayout = (LinearLayout) findViewById(R.id.llWidgets);
        newsLayout = (LinearLayout) findViewById(R.id.llNews);
        recommAppLayout = (LinearLayout) findViewById(R.id.llRecommApp);
        weatherOffLayout = (LinearLayout) findViewById(R.id.llWeatherOff);
        refreshLayout = (RelativeLayout) findViewById(R.id.rlRefresh);
        highAndLowLayout = (LinearLayout) findViewById(R.id.llHighAndLowTempWrapper);
        refreshButton = (Button) findViewById(R.id.btnOk);
        newsText = (TextView) findViewById(R.id.tvNews);
        recommAppText = (TextView) findViewById(R.id.tvRecommApp);

        tempText = (TextView) findViewById(R.id.tvTemp);
        lowestTempText = (TextView) findViewById(R.id.tvLowestTemp);
        highestTempText = (TextView) findViewById(R.id.tvHighestTemp);
        descriptionText = (TextView) findViewById(R.id.tvDescription);

        locationText = (TextView) findViewById(R.id.tvLocation);
        todayWeatherText = (TextView) findViewById(R.id.tvTodayWeather);
        iconView = (ImageView) findViewById(R.id.ivWeatherIcon);
        articlesLayout = (LinearLayout) findViewById(R.id.llArticles);
        fortuneLayout = (LinearLayout) findViewById(R.id.llFortuneCookie);

        showWeatherOrOff(AppUtils.isWeatherEnabled(context));
        refreshButton.setOnClickListener(clickListener);
        newsLayout.setOnClickListener(clickListener);
        recommAppLayout.setOnClickListener(clickListener);
        weatherOffLayout.setOnClickListener(clickListener);
        refreshLayout.setOnClickListener(clickListener);
        weatherLayout.setOnClickListener(clickListener);
        articlesLayout.setOnClickListener(clickListener);
        fortuneLayout.setOnClickListener(clickListener);


        // The weather and refresh rows get the panel color, while the tappable rows and the button
        // get theme-based backgrounds.
        weatherLayout.setBackgroundColor(context.getResources().getColor(backColor));
        refreshLayout.setBackgroundColor(context.getResources().getColor(backColor));
        weatherOffLayout.setBackgroundResource(AppUtils.getItemBackground(themeIndex));
        newsLayout.setBackgroundResource(AppUtils.getItemBackground(themeIndex));
        recommAppLayout.setBackgroundResource(AppUtils.getItemBackground(themeIndex));
        articlesLayout.setBackgroundResource(AppUtils.getItemBackground(themeIndex));
        fortuneLayout.setBackgroundResource(AppUtils.getItemBackground(themeIndex));
        refreshButton.setBackgroundResource(AppUtils.getButtonBackground(themeIndex));

        widgetsLayout.setVisibility(View.VISIBLE);

        // Japanese hides the news row, and Korean shows the recommended-app row, though the steps
        // at the end of onCreate hide that row again.
        Locale currentLocale = context.getResources().getConfiguration().locale;
        String lang = currentLocale.getLanguage();

        if (lang != null && lang.equalsIgnoreCase("ja")) {
            newsLayout.setVisibility(View.GONE);
        } else {
            newsLayout.setVisibility(View.VISIBLE);
        }
        if (lang != null && lang.equalsIgnoreCase("ko")) {
            recommAppLayout.setVisibility(View.VISIBLE);

        } else {
            recommAppLayout.setVisibility(View.GONE);
        }

        dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setTitle(null);
        dialogBuilder.setPositiveButton(null, null);
        dialogBuilder.setNegativeButton(null, null);

        // These three rows end up hidden whatever the language checks above set, so none of them
        // can be tapped.
        recommAppLayout.setVisibility(View.GONE);
        articlesLayout.setVisibility(View.GONE);
        fortuneLayout.setVisibility(View.GONE);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void dismiss() {
        // Destroying the banner before super.dismiss releases the ad view together with the
        // dialog.
        if (bannerView != null) {
            bannerView.destroy();
        }
        super.dismiss();
    }


    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

    }

    /**
     * This either starts a network request or draws the saved weather (the refresh row when none
     * is saved), depending on AppUtils.shouldRequestWeather.
     */
    final void refreshWeather() {
        if (AppUtils.shouldRequestWeather(getContext())) {
            requestWeatherInfo();
        } else if (AppUtils.isWeatherUnavailable(getContext())) {
            showWeather(true);
        } else {
            parseWeatherJson(AppUtils.getCachedWeather(getContext()));
        }
    }

    void showWeather(boolean offLine) {
        if (!offLine) {
            // The low/high wrapper is hidden, and both parsers update only tempCurrent, so the low
            // and high texts keep the constructor's values.
            highAndLowLayout.setVisibility(View.GONE);
            descriptionText.setVisibility(View.VISIBLE);

            // For example, tempCurrent 293.7 shows as (int)293.7 - 273 = 20 in Celsius. In
            // Fahrenheit it becomes (20.7 * 1.8 + 32) = 69.26, shown as 69. The Celsius branch
            // truncates before subtracting, and the Fahrenheit branch truncates after converting.
            if (tempUnit == 0) {
                tempText.setText(((int)tempCurrent -KELVIN_OFFSET) + "");
                lowestTempText.setText(((int) tempLow - KELVIN_OFFSET) + "");
                highestTempText.setText(((int) tempHigh - KELVIN_OFFSET) + "");
            } else {
                tempText.setText(((int) ((tempCurrent - KELVIN_OFFSET) * 1.8 + 32)) + "");
                lowestTempText.setText(((int)((tempLow - KELVIN_OFFSET) * 1.8 + 32)) + "");
                highestTempText.setText(((int)((tempHigh - KELVIN_OFFSET) * 1.8 + 32))+ "");
            }


            // Longer text gets a smaller size: "light rain" (10 characters) gets 12 and "scattered
            // clouds" (16) gets 9, while 9 or fewer get 15. description must not be null.
            if (description.length() > 15) descriptionText.setTextSize(9);
            else if (description.length() > 9) descriptionText.setTextSize(12);
            else descriptionText.setTextSize(15);

            descriptionText.setText(description);

            // A saved place's name takes the place of the city name from the weather data.
            if (AppUtils.getSavedPlace(getContext()) == null) {
                locationText.setText(cityName);
            } else {
                locationText.setText(AppUtils.getSavedPlace(getContext()).getName());
            }

            // iconCode must not be null, because iconResource calls startsWith on it.
            iconView.setImageResource(iconResource(iconCode));
            weatherLayout.setVisibility(View.VISIBLE);
            refreshLayout.setVisibility(View.GONE);
            weatherOffLayout.setVisibility(View.GONE);
        } else {
            // The offline branch only swaps rows; the text views keep whatever they showed last.
            weatherLayout.setVisibility(View.GONE);
            refreshLayout.setVisibility(View.VISIBLE);
            weatherOffLayout.setVisibility(View.GONE);
        }
    }

    /**
     * True shows the weather, or requests it (or draws the saved one) when tempCurrent equals
     * -987. False shows the weather-off row. The refresh row is always hidden first.
     */
    void showWeatherOrOff(boolean weatherEnabled) {
        refreshLayout.setVisibility(View.GONE);

        if (weatherEnabled) {

            // At -987 a request is made only when shouldRequestWeather allows it. Otherwise the
            // saved weather is drawn.
            if (tempCurrent == Double.parseDouble("-987")) {
                if (AppUtils.shouldRequestWeather(getContext())) {
                    requestWeatherInfo();
                } else {
                    parseWeatherJson(AppUtils.getCachedWeather(getContext()));
                }
            } else {
                // Any other value draws the constructor's values directly, without a request.
                showWeather(false);
            }

        } else {
            weatherLayout.setVisibility(View.GONE);
            weatherOffLayout.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Subtracted from kelvin to get Celsius. The casts in showWeather drop fractions, so results
     * are whole degrees.
     */
    final int KELVIN_OFFSET = 273;

    private int iconResource(String code) {
        // Only the first two characters count, so "10d" and "10n" give the same icon; a code with
        // no listed prefix keeps the sunny default.
        int iconResource = R.drawable.weather_sunny_01;

        if (code.startsWith("01")) {  //sunny  01d,n
            iconResource = R.drawable.weather_sunny_01;
        } else if (code.startsWith("02")) {    //02d,n few clouds
            iconResource = R.drawable.weather_fewclouds_02;
        } else if (code.startsWith("03")) {    // 03d, n
            iconResource = R.drawable.weather_cloudy_0304;
        } else if (code.startsWith("04")) {    //    04 d,n  clouds
            iconResource = R.drawable.weather_cloudy_0304;
        } else if (code.startsWith("09")) {    // 09 - 09d,n
            iconResource = R.drawable.weather_rain_0910;
        } else if (code.startsWith("10")) {    // 10- 10 d,n  rain
            iconResource = R.drawable.weather_rain_0910;
        } else if (code.startsWith("11")) {    // 11 - 11 d,n   thunderstorm
            iconResource = R.drawable.weather_thunder_11;
        } else if (code.startsWith("13")) {    //  13 - 13d,n   snow
            iconResource = R.drawable.weather_snow_13;
        } else if (code.startsWith("50")) {    // 50- 50d,n
            iconResource = R.drawable.weather_mist_50;
        }
        return iconResource;
    }

    /**
     * Created along with the dialog and holding it; the same three instances serve every click and
     * every request.
     */
    View.OnClickListener clickListener = new WeatherClickListener(this);
    Response.Listener<JSONObject> responseListener = new WeatherDialogResponseListener(this);
    Response.ErrorListener errorListener = new WeatherDialogErrorListener(this);

    //request network
    private void requestWeatherInfo() {
        Logger.logError("WeatherDialog: requestWeatherInfo");
        // When the first coordinate equals -987, no request is made: a network-error toast appears
        // and the refresh row is shown.
        double coord[] = AppUtils.getCoordinates(getContext());
        if (coord[0] == Double.parseDouble("-987")) {
            Toast.makeText(getContext(), R.string.network_error, Toast.LENGTH_LONG).show();
            showWeather(true);
        } else {
            // The label stays at loading until one of the two listeners sets it back to
            // today_weather.
            todayWeatherText.setText(R.string.loading___);

            String url = null;
            // The index picks one of three URLs that differ only in the appid parameter; lat and
            // lon come from coord and lang from AppUtils.getLanguageCode.
            int apiIndex = AppUtils.getWeatherKeyIndex(getContext());
            if (apiIndex == 0)
                url = "http://api.openweathermap.org/data/2.5/weather?lat=" + coord[0] + "&lon=" + coord[1] + "&appid=YOUR_OPENWEATHERMAP_API_KEY_1&lang=" + AppUtils.getLanguageCode(context);
            else if (apiIndex == 1)
                url = "http://api.openweathermap.org/data/2.5/weather?lat=" + coord[0] + "&lon=" + coord[1] + "&appid=YOUR_OPENWEATHERMAP_API_KEY_2&lang=" + AppUtils.getLanguageCode(context);
            else if (apiIndex == 2)
                url = "http://api.openweathermap.org/data/2.5/weather?lat=" + coord[0] + "&lon=" + coord[1] + "&appid=YOUR_OPENWEATHERMAP_API_KEY_3&lang=" + AppUtils.getLanguageCode(context);

            Logger.logError("request url : " + url);

            // Volley runs the request off the main thread and delivers the result to the listeners
            // on the main thread, where they update views.
            RequestQueue queue = VolleyManager.getInstance(getContext()).getRequestQueue();
            JsonObjectRequest weatherRequest = new JsonObjectRequest(Request.Method.GET, url, responseListener, errorListener);
            // 4000 ms timeout and 0 retries, so a single timeout goes straight to errorListener.
            weatherRequest.setRetryPolicy(new DefaultRetryPolicy(4000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            queue.add(weatherRequest);
        }
    }

    /**
     * The fields are assigned in order. A parse failure partway leaves earlier fields changed and
     * shows the refresh row.
     */
    public void parseWeatherJson(String data) {
        Logger.logError("WeatherDialog: assign weather info: " + data);

        JSONObject jsonObj;
        String temperatureCurrent;
        try {
            jsonObj = new JSONObject(data);

            // Reads main.temp, name, weather[0].icon and weather[0].description. For example, temp
            // 293.7, icon "10d" and description "light rain" give 20 in Celsius, the rain icon and
            // text size 12.
            temperatureCurrent = jsonObj.getJSONObject("main").get("temp").toString();
            cityName = jsonObj.get("name").toString();
            iconCode = jsonObj.getJSONArray("weather").getJSONObject(0).get("icon").toString();
            description = jsonObj.getJSONArray("weather").getJSONObject(0).get("description").toString();
            tempCurrent = Double.parseDouble(temperatureCurrent);

            showWeather(false);
        } catch (Exception e) {
            // Any exception, including one from null or malformed data, ends here and shows the
            // refresh row.
            showWeather(true);
        }

    }

}
