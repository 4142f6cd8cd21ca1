/*
 * Turns the Volley string response into article objects stored on the activity, then has the
 * activity redraw. The body must be a JSON array. Gson maps each element, a headline element goes
 * to activity.headline, and all other elements go into a new list.
 */
package droom.sleepIfUCanonh.activity;

import android.widget.Toast;

import com.android.volley.Response;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import droom.sleepIfUCanonh.R;
import droom.sleepIfUCanonh.db.Article;
import droom.sleepIfUCanonh.utils.Logger;

import java.util.ArrayList;

class ArticlesResponseListener implements Response.Listener<String> {

    final ArticlesActivity activity;

    ArticlesResponseListener(final ArticlesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(final String response) {
        parseArticles(response);
    }

    public void parseArticles(String response) {
        Logger.logError("Success Response: " + response.toString());

        Gson gson = new Gson();

        JsonArray jsonArray = null;

        try {
            // A body that is not a JSON array throws here, so the method reports it, finishes the
            // activity and returns before activity.articles is touched.
            jsonArray = new JsonParser().parse(response).getAsJsonArray();
        }
        catch (Exception e) {
            Crashlytics.logException(e);
            Toast.makeText(activity.getApplicationContext(), R.string.article_error, Toast.LENGTH_LONG).show();
            activity.finish();
            return;
        }

        // The list is replaced rather than appended to, so a repeated response does not duplicate
        // articles. headline is only overwritten, so with several headline elements the last one
        // wins, and with none the earlier value stays.
        activity.articles = new ArrayList<Article>();

        try {
            for (JsonElement jsonElement : jsonArray) {
                Article article = gson.fromJson(jsonElement, Article.class);
                if (article.isHeadline()) activity.headline = article;
                else activity.articles.add(article);
            }
        }
        catch (Exception e) {
            Toast.makeText(activity.getApplicationContext(), R.string.article_error, Toast.LENGTH_LONG).show();
            activity.finish();
            // After a mapping failure, the articles parsed so far stay in the list, and
            // updateViews below still runs.
            Crashlytics.logException(e);
        }

        activity.updateViews();
    }
}
