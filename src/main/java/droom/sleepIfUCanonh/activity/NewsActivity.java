package droom.sleepIfUCanonh.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.crashlytics.android.Crashlytics;

import droom.sleepIfUCanonh.R;
import droom.sleepIfUCanonh.activity.adapter.NewsCategoryAdapter;
import droom.sleepIfUCanonh.db.NewsArticle;
import droom.sleepIfUCanonh.db.NewsCategory;
import droom.sleepIfUCanonh.internal.ActivityStack;
import droom.sleepIfUCanonh.utils.AppUtils;
import droom.sleepIfUCanonh.utils.Constants;
import droom.sleepIfUCanonh.utils.Logger;
import droom.sleepIfUCanonh.utils.VolleyManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Fetches news for a country and shows it as a list of category cards under the theme header.
 * onCreate builds the header and turns the settings button into a country picker. initLanguage
 * then resolves a country code and calls loadNews, which queues one GET request on the shared
 * Volley queue. Results arrive through NewsResponseListener or NewsErrorListener, each holding
 * this activity. showLoading and hideLoading keep at most one progress dialog open, onDestroy
 * dismisses it, and onNewIntent repeats the resolve, load and show sequence.
 */
public class NewsActivity extends Activity {

    int themeId;

    int styleId;

    String languageCode;

    Map<String, ArrayList<NewsArticle>> newsByCategory;

    NewsCategory featuredCategory;

    ArrayList<NewsCategory> categories = new ArrayList<NewsCategory>();

    ArrayList<NewsCategory> shownCategories = new ArrayList<NewsCategory>();

    ListView cardList;

    NewsCategoryAdapter cardAdapter;

    private ProgressDialog loadingDialog;

    /**
     * Both listeners are built once with this activity and reused by every request that loadNews
     * queues.
     */
    Response.Listener<String> responseListener = new NewsResponseListener(this);

    Response.ErrorListener errorListener = new NewsErrorListener(this);


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		Crashlytics.log("NewsActivity");

        AppUtils.logEvent(getApplicationContext(), "er_activity_news");

        themeId = AppUtils.getThemeIndex(getApplicationContext());
        styleId = AppUtils.getThemeIndex(getApplicationContext());

        ActivityStack.getInstance().push(this);

        setContentView(R.layout.activity_news);

        ViewGroup root = (ViewGroup) findViewById(R.id.root);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View topView = inflater.inflate(AppUtils.getHeaderLayout(themeId), root, false);
        root.addView(topView, 0);

        ImageButton backButton = ((ImageButton) root.findViewById(R.id.backButton));
        backButton.setVisibility(View.VISIBLE);
        // Forced visible and handled by a BackClickListener that holds this activity.
        backButton.setOnClickListener(new BackClickListener(this));

        // initLanguage already queues the request, and Volley delivers responses on the main
        // thread, so the loading dialog opens before any response can arrive.
        initLanguage();
        showLoading();

        View vTitle = findViewById(R.id.header);
        TextView tvTitle = (TextView) vTitle.findViewById(R.id.tv_title);
        tvTitle.setText(R.string.today_news);

        // override settingButton with worldButton(pickerCountryButton)
        ImageButton worldButton = (ImageButton) vTitle.findViewById(R.id.settingButton);
        worldButton.setImageResource(R.drawable.ic_world);
        worldButton.setOnClickListener(new NewsCountryClickListener(this));

        cardList = (ListView) findViewById(R.id.lvCategoryNewsCardList);

    }

    /**
     * Constants.loggingEnabled picks the dev or prod endpoint, and the country code is appended as
     * given, without encoding.
     */
    public void loadNews(String country) {
        String url = "";

        if (Constants.loggingEnabled) {
            url = "https://api.newsfeed.example/dev/news/service?country=" + country;
        } else {
            url = "https://api.newsfeed.example/prod/news/service?country=" + country;
        }

        Logger.logError("url : " + url);

        RequestQueue queue = VolleyManager.getInstance(getApplicationContext())
                .getRequestQueue();

        StringRequest newsRequest = new StringRequest(Request.Method.GET, url, responseListener, errorListener);
        // A 2500 ms timeout, zero retries and a backoff multiplier of 1, so a request slower than
        // 2.5 s goes straight to errorListener.
        newsRequest.setRetryPolicy(new DefaultRetryPolicy(2500, 0, 1f));
        queue.add(newsRequest);
    }

    private void initLanguage() {
        SharedPreferences pref = getSharedPreferences("AlarmClock", Context.MODE_PRIVATE);
        // A stored "languageCode" in the AlarmClock preferences wins; the default "none" means
        // nothing was saved.
        languageCode = pref.getString("languageCode", "none");

        if (languageCode.equals("none")) {
            // Falls back to the device locale's country in lower case, e.g. a locale country of
            // "US" gives "us"; codes missing from Constants.countryCodes are then mapped through
            // AppUtils.toNewsCountryCode, and the check below catches a result still equal to
            // "none".
            languageCode = Locale.getDefault().getCountry().toString().toLowerCase();

            boolean countryExists = false;
            for (String code : Constants.countryCodes) {
                if (code.equals(languageCode)) {
                    countryExists = true;
                }
            }

            if (!countryExists) {
                languageCode = AppUtils.toNewsCountryCode(languageCode);
            }
        }

        Logger.logError("language Code : " + languageCode);

        if (languageCode.equals("none")) {

            // pop up dialog for language selection
            String[] countryNames = getResources().getStringArray(R.array.news_language_list_entries);
            String[] countryCodes = getResources().getStringArray(R.array.news_language_code_list_entries);

            // Neither back nor an outside tap dismisses the picker, so the user has to make a
            // choice.
            CountryPickerDialog dialog = new CountryPickerDialog(this, countryNames, countryCodes, languageCode);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.show();

            // load "us" news until a country is picked
            languageCode = "us";
        }

        Logger.logError("languageCode : " + languageCode);

        // Each call to initLanguage reaches loadNews exactly once, whichever branch ran.
        loadNews(languageCode);
    }

    protected final void showLoading() {
        // Dismisses any open dialog first, so repeated calls such as from onNewIntent never stack
        // dialogs.
        hideLoading(null);
        loadingDialog = ProgressDialog.show(this, null, getString(R.string.loading___), true);
        loadingDialog.setCancelable(true);
        // Back cancels the dialog, and LoadingCancelListener receives this activity to react to
        // the cancel.
        loadingDialog.setOnCancelListener(new LoadingCancelListener(this));
    }

    protected final void hideLoading(final Exception exception) {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            // The exception's message is toasted only when a dialog was actually open.
            if (exception != null) {
                Toast.makeText(this, exception.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
        // Cleared in every case, so a later call finds nothing to dismiss.
        loadingDialog = null;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Repeats the language lookup, which queues a fresh request, then opens a new loading
        // dialog.
        initLanguage();
        showLoading();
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
    protected void onDestroy() {
        // Dismissed before super.onDestroy so no dialog window outlives the activity.
        hideLoading(null);
        super.onDestroy();
    }

}
