/*
 * Exercises the weather panel, the ringing screen's weather lookup, the news, articles, app review
 * and fortune screens under Robolectric, against a StubServer started before each test and stopped
 * after it. A Geocoder shadow answers one address the test sets, or null, for any coordinates.
 * Helpers read the panel's temperature, description and place, open the panel from the sliding
 * menu's Today row, and choose a saved place in SettingActivity. Screens.settle follows each step
 * that sends requests, so answers reach the views before the assertions read them. Several tests
 * build on preferences written earlier in the same test, such as saved coordinates, the weather
 * switch and the country.
 */
package droom.sleepIfUCanonh.activity;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import droom.sleepIfUCanonh.R;
import droom.sleepIfUCanonh.Screens;
import droom.sleepIfUCanonh.db.Alarm;
import droom.sleepIfUCanonh.db.AlarmScheduler;
import droom.sleepIfUCanonh.utils.AppUtils;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 25-28: weather panel, weather at wake-up, news, articles, app review and fortune. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WeatherNewsTest.OneAddressGeocoder.class)
public class WeatherNewsTest {
    /**
     * Replaced during refreshRowAsksForTheWeatherAgain after a stop, so stopServer always stops
     * whichever instance is current.
     */
    private StubServer server;
    private final Application app = RuntimeEnvironment.getApplication();

    /** Robolectric's Geocoder, answering one address (the test's) for any coordinate, or null when none is set. */
    @Implements(Geocoder.class)
    public static class OneAddressGeocoder {
        /**
         * Static so a test can set it before the app creates its Geocoder; the shadow reads it on
         * each lookup.
         */
        static Address address;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            // Coordinates and max are ignored; null rather than an empty list is the no-result
            // case, used at the end of the ringing-screen test.
            return address == null ? null : Collections.singletonList(address);
        }
    }

    @Before
    public void startServer() throws Exception {
        server = StubServer.startForApp();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Assumes the id names a TextView under root; a missing view throws NullPointerException
     * rather than failing an assertion.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String weather(View panel) {
        // Joins temperature, description and place with single spaces, the shape of expectations
        // such as "15 clear sky Seoul".
        return text(panel, R.id.tvTemp) + " " + text(panel, R.id.tvDescription) + " " + text(panel, R.id.tvLocation);
    }

    /**
     * Taps the Today row, settles any requests the panel sends, then returns the most recent
     * dialog, taken to be that panel.
     */
    private static Dialog today(MainActivity main) throws Exception {
        ((ViewGroup) main.slidingMenu.getMenu()).findViewById(R.id.llToday).performClick();
        Screens.settle();
        return ShadowDialog.getLatestDialog();
    }

    /** Chooses a saved place's row (0 is the device location) in Settings → weather location. */
    private static void choosePlace(int row) {
        // A fresh settings screen per call; OK saves the choice, which the next panel opened by
        // today() reads.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        SettingActivityTest.click(settings, "loc_setting");
        ((ListView) settings.dialog.findViewById(R.id.lvLocation)).performItemClick(null, row, row);
        settings.dialog.findViewById(R.id.btnOk).performClick();
    }

    @Test
    public void panelAfterDismissalAndFromTodayShowsClosesTogglesAndFollowsChosenPlace() throws Exception {
        // This first launch only lets the IP lookup save coordinates; the activity is not kept.
        Robolectric.buildActivity(MainActivity.class).setup();
        Screens.settle(); // the IP lookup saves Seoul's coordinates
        // A dismissal that had no weather at wake-up: the panel fetches it.
        Intent dismissed = new Intent(app, MainActivity.class).putExtra("dismissed", true);
        // With dismissed=true and no weather extras, the panel opens by itself and fetches weather
        // for the saved coordinates.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, dismissed).setup().get();
        Screens.settle();
        assertEquals("15 clear sky Seoul", weather(main.weatherDialog.getWindow().getDecorView()));
        assertTrue(main.weatherDialog.findViewById(R.id.btnOk).isShown());
        main.weatherDialog.findViewById(R.id.btnOk).performClick();
        assertFalse(main.weatherDialog.isShowing());

        // Today within the refresh window: the saved weather; off, then on in a panel opened with it off.
        Dialog panel = today(main);
        assertEquals("15 clear sky Seoul", weather(panel.getWindow().getDecorView()));
        // Tapping the weather row turns weather off in the app's settings, not just in this panel.
        panel.findViewById(R.id.rlWeather).performClick();
        assertFalse(AppUtils.isWeatherEnabled(app));
        panel.findViewById(R.id.btnOk).performClick();
        panel = today(main);
        // A panel opened while weather is off shows the off row in place of the reading.
        assertEquals(View.VISIBLE, panel.findViewById(R.id.llWeatherOff).getVisibility());
        // Coarse location is granted first; tapping the off row then turns weather back on and the
        // panel shows the same reading.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        panel.findViewById(R.id.llWeatherOff).performClick();
        assertTrue(AppUtils.isWeatherEnabled(app));
        assertEquals("15 clear sky Seoul", weather(panel.getWindow().getDecorView()));
        panel.findViewById(R.id.llNews).performClick();
        // The News row starts NewsActivity from the main screen.
        assertEquals(NewsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        panel.findViewById(R.id.btnOk).performClick();

        // Chosen places (rows: device, Busan, Tokyo, add new) get their own weather.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("LOCATION_SAVED",
                "[{\"name\":\"Tokyo\",\"latitude\":35.68,\"longitude\":139.65},"
                + "{\"name\":\"Busan\",\"latitude\":35.18,\"longitude\":129.08}]").commit();
        // Row 2 is Tokyo and row 1 is Busan; each choice is followed by a new panel with that
        // place's weather.
        choosePlace(2);
        assertEquals("17 scattered clouds Tokyo", weather(today(main).getWindow().getDecorView()));
        choosePlace(1);
        assertEquals("18 few clouds Busan", weather(today(main).getWindow().getDecorView()));
    }

    @Test
    public void refreshRowAsksForTheWeatherAgain() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screens.settle();
        // Stopping the server before opening the panel makes its request fail, which is what shows
        // the refresh row.
        server.stop(); // the network drops: the panel's request fails
        Dialog panel = today(main);
        assertEquals(View.VISIBLE, panel.findViewById(R.id.rlRefresh).getVisibility());
        server = StubServer.startForApp();
        // With a new server running, refresh asks again and the panel fills with the Seoul
        // reading.
        panel.findViewById(R.id.rlRefresh).performClick();
        Screens.settle();
        assertTrue(AppUtils.isWeatherEnabled(app));
        assertEquals("15 clear sky Seoul", weather(panel.getWindow().getDecorView()));
    }

    @Test
    public void panelAfterDismissalShowsKelvinAsCelsiusOrFahrenheit() throws Exception {
        // Extras carry weather already fetched at wake-up, so the panel shows it without a
        // request: 255.37 K − 273.15 = −17.78 °C, shown as -18.
        Intent dismissed = new Intent(app, MainActivity.class).putExtra("dismissed", true).putExtra("temp", 255.37)
                .putExtra("descrption", "light snow").putExtra("icon", "13d").putExtra("locality", "Berlin");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, dismissed).setup().get();
        View panel = main.weatherDialog.getWindow().getDecorView();
        assertEquals("-18 light snow Berlin", weather(panel));

        // temp_unit "1" selects Fahrenheit: −17.78 × 9/5 + 32 = 0.0, shown as 0.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("temp_unit", "1").commit();
        WeatherDialog fahrenheit = new WeatherDialog(main, main, 255.37, -987, -987, "light snow", "13d", "Berlin");
        fahrenheit.show();
        assertEquals("0", text(fahrenheit.getWindow().getDecorView(), R.id.tvTemp));
    }

    @Test
    public void ringingScreenWeatherFromLocationFallsBackToOpenWeatherMap() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // The shadow answers this address for any coordinates, so the fix below resolves to
        // Haeundae.
        OneAddressGeocoder.address = new Address(Locale.KOREA);
        OneAddressGeocoder.address.setLocality("Haeundae");
        OneAddressGeocoder.address.setCountryCode("KR");
        Alarm alarm = new Alarm();
        // The alarm is stored before the ringing screen is opened with it.
        AlarmScheduler.addAlarm(app, alarm);
        Intent ring = new Intent(app, DismissActivity.class).putExtra("intent.extra.alarm.droom.sleepIfUCanonh", alarm);
        DismissActivity act = Robolectric.buildActivity(DismissActivity.class, ring).setup().get();
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(35.16);
        here.setLongitude(129.16);
        // Once settled, the simulated fix has led to both the locality lookup and the weather
        // request checked below.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        Screens.settle();
        assertEquals("Haeundae", act.localityName);
        // The static fields keep the temperature in Kelvin (291.02), and city and country come
        // from the weather answer, Busan KR, not from the geocoder's Haeundae.
        assertEquals("291.02 Busan KR 02d few clouds", DismissActivity.temperature + " " + DismissActivity.weatherCityName
                + " " + DismissActivity.countryCode + " " + DismissActivity.weatherIcon + " " + DismissActivity.weatherDescription);

        // No station of the app's service within 50 km: a 404, then OpenWeatherMap's nearest (Tokyo).
        act.requestWeatherByLocality("Hachijo", 33.1, 139.8);
        // Settling lets the 404 and the nearest-station request both complete.
        Screens.settle();
        assertEquals("Tokyo 290.37", DismissActivity.weatherCityName + " " + DismissActivity.temperature);
        // A 200 whose cod is not "200" falls back the same way, by the last asked coordinates.
        act.latitude = 51.0;
        act.longitude = 0.5;
        // Parsing is called directly on a body whose cod is "500"; no request precedes it, so the
        // fallback uses the coordinates set just above.
        new ServerResponseListener(act).parseServerResponse(new JSONObject("{\"cod\":\"500\"}"));
        Screens.settle();
        assertEquals("London", DismissActivity.weatherCityName);
        // A geocoder that finds nothing answers null: weather by coordinates, the saved locality kept.
        OneAddressGeocoder.address = null;
        // run() is called on the test thread, and the geocoder now answers null.
        new AddressLookupTask(act, 35.16, 129.16).run();
        Screens.settle();
        assertEquals("Haeundae Busan", act.localityName + " " + DismissActivity.weatherCityName);
    }

    @Test
    public void newsCardsByCategoryCountryPickerMoreAndArticle() throws Exception {
        // As the panel's News row starts it; no saved country, so the locale's ("us").
        NewsActivity news = Robolectric.buildActivity(NewsActivity.class, new Intent(app, NewsActivity.class)).setup().get();
        // Settling loads the news answer into the cards.
        Screens.settle();
        // Items of one category, spread over the answer, form one card; the full-list category leads.
        assertEquals(3, news.cardList.getAdapter().getCount());
        assertEquals("Top Stories", news.shownCategories.get(0).getTitle());
        // The second and third cards' order is not fixed, so the Technology index is found by its
        // title.
        int tech = news.shownCategories.get(1).getTitle().equals("Technology") ? 1 : 2;
        assertEquals(4, news.shownCategories.get(tech).getArticles().size());
        View card = news.cardList.getAdapter().getView(tech, null, news.cardList);
        // The category holds four articles but its card lists three; More, opened next, lists all
        // four.
        assertEquals(3, ((ListView) card.findViewById(R.id.lvCategoryNews)).getAdapter().getCount());

        card.findViewById(R.id.rlMore).performClick();
        MoreActivity more = Robolectric.buildActivity(MoreActivity.class, shadowOf(news).getNextStartedActivity()).setup().get();
        assertEquals(4, more.newsList.getAdapter().getCount());
        // Row 3, the fourth article, opens its URL as the started intent's data.
        more.newsList.getAdapter().getView(3, null, more.newsList).findViewById(R.id.llNewsCard).performClick();
        assertEquals("https://news.example/us/chips", shadowOf(more).getNextStartedActivity().getDataString());

        news.findViewById(R.id.settingButton).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ((ListView) picker.findViewById(android.R.id.list)).performItemClick(null, 1, 1);
        picker.findViewById(R.id.dialogOk).performClick();
        assertEquals("kr", app.getSharedPreferences("AlarmClock", 0).getString("languageCode", null));
        NewsActivity korea = Robolectric.buildActivity(NewsActivity.class, shadowOf(news).getNextStartedActivity()).setup().get();
        Screens.settle();
        assertEquals(3, korea.cardList.getAdapter().getCount());
        // The restarted screen's first card leads with a Korean story, proving the saved country
        // reached the request.
        assertEquals("Cherry blossoms peak in Seoul", korea.shownCategories.get(0).getArticles().get(0).getTitle());
    }

    @Test
    public void articlesAppReviewAndFortune() throws Exception {
        // The country must be saved before the screen loads, since the articles request is sent
        // during setup.
        AppUtils.saveCountryCode(app, "KR");
        ArticlesActivity articles = Robolectric.buildActivity(ArticlesActivity.class, new Intent(app, ArticlesActivity.class)).setup().get();
        Screens.settle();
        ListView list = articles.findViewById(R.id.lvArticles);
        assertEquals(3, list.getAdapter().getCount());
        View headline = list.getAdapter().getView(0, null, list);
        assertEquals("Ten minutes of morning light", text(headline, R.id.tvTitle));
        headline.findViewById(R.id.llArticleCard).performClick();
        assertEquals("https://articles.example/morning-light", shadowOf(articles).getNextStartedActivity().getDataString());

        AppReviewActivity review = Robolectric.buildActivity(AppReviewActivity.class, new Intent(app, AppReviewActivity.class)).setup().get();
        Screens.settle();
        // Twelve pages; jumping to the last without animation makes its page one of the pager's
        // children.
        assertEquals(12, review.viewPager.getAdapter().getCount());
        review.viewPager.setCurrentItem(11, false);
        // The pager's children are not ordered by page, so the last page's button is found by
        // visibility rather than by index.
        for (int i = 0; i < review.viewPager.getChildCount(); i++) {
            View download = review.viewPager.getChildAt(i).findViewById(R.id.btnDownload);
            if (download.getVisibility() == View.VISIBLE) download.performClick();
        }
        assertTrue(shadowOf(review).getNextStartedActivity().getDataString().startsWith("http://apps.pubnative.net/aff_c?offer_id=8348"));

        FortuneActivity fortune = Robolectric.buildActivity(FortuneActivity.class, new Intent(app, FortuneActivity.class)).setup().get();
        View cookie = fortune.findViewById(R.id.imageview_cookie_two);
        cookie.performClick();
        cookie.performClick(); // a double tap reveals once
        // Two seconds of looper time let the delayed reveal run after the taps.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        TextView text = fortune.findViewById(R.id.textview_fortune_auto);
        assertEquals(View.VISIBLE, text.getVisibility());
        // Any number after "Fortune " passes, since the shown fortune is not fixed.
        assertTrue(text.getText().toString().matches("Fortune \\d+"));
    }
}
