/*
 * Downloads the article list for the user's country from a web service and shows it as cards in a
 * list view. onCreate builds a themed header whose back button closes the screen, shows a
 * cancelable loading dialog and queues one GET request; its response and error listeners are
 * handed this activity. Once articles and headline have been filled in, updateViews removes the
 * dialog and builds the adapter, putting the headline in front.
 */
package droom.sleepIfUCanonh.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;

import droom.sleepIfUCanonh.R;
import droom.sleepIfUCanonh.activity.adapter.ArticleAdapter;
import droom.sleepIfUCanonh.db.Article;
import droom.sleepIfUCanonh.utils.AppUtils;
import droom.sleepIfUCanonh.utils.Constants;
import droom.sleepIfUCanonh.utils.VolleyManager;

import java.util.ArrayList;

/**
 * Curated articles (weather panel "Articles" row): a JSON array of articles for the user's
 * country, the headline first, each card opening its page.
 */
public class ArticlesActivity extends Activity {
    ArrayList<Article> articles;
    Article headline;
    private ListView articleList;
    private ProgressDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_articles);

        ViewGroup root = findViewById(R.id.root);
        View header = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                AppUtils.getHeaderLayout(AppUtils.getThemeIndex(getApplicationContext())), root, false);
        root.addView(header, 0);
        ((TextView) header.findViewById(R.id.tv_title)).setText(R.string.articles);
        header.findViewById(R.id.settingButton).setVisibility(View.GONE);
        ImageButton backButton = header.findViewById(R.id.backButton);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new ArticlesCloseListener(this));
        articleList = findViewById(R.id.lvArticles);

        loadingDialog = ProgressDialog.show(this, null, getString(R.string.loading___), true);
        loadingDialog.setCancelable(true);
        loadingDialog.setOnCancelListener(new ArticlesCancelListener(this));

        // Constants.loggingEnabled chooses a development or production host; the country code is
        // the only query parameter.
        String url = (Constants.loggingEnabled ? "https://api.newsfeed.example/dev" : "https://api.newsfeed.example/prod")
                + "/articles/service?country=" + AppUtils.getCountryCode(getApplicationContext());
        StringRequest request = new StringRequest(Request.Method.GET, url,
                new ArticlesResponseListener(this), new ArticlesErrorListener(this));
        // One 2500 ms attempt with no retries.
        request.setRetryPolicy(new DefaultRetryPolicy(2500, 0, 1f));
        VolleyManager.getInstance(getApplicationContext()).getRequestQueue().add(request);
    }

    /**
     * Called once the articles are parsed: the headline leads the list.
     */
    void updateViews() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        // The dialog is dismissed before this check so it never outlives a closing screen; a
        // finishing activity gets no adapter.
        if (isFinishing()) {
            return;
        }
        // A fresh list leaves articles itself unchanged; with a headline and three articles it
        // holds four rows, the headline at position 0. articles must already be non-null, since
        // addAll throws on null.
        ArrayList<Article> shown = new ArrayList<Article>();
        if (headline != null) {
            shown.add(headline);
        }
        shown.addAll(articles);
        articleList.setAdapter(new ArticleAdapter(this, R.layout.row_article_list_card, shown));
    }

    @Override
    protected void onDestroy() {
        // Dismisses a dialog that is still showing when the screen closes before any response
        // arrives.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        super.onDestroy();
    }
}
