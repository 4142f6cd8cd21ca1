/*
 * Turns the news reply, a JSON array of items, into the news screen's card list. Items are grouped
 * by category into the activity's newsByCategory map. Each category becomes either the featured
 * category or a regular one, and the featured one goes first in shownCategories. A
 * NewsCategoryAdapter is then attached and the loading view hidden. A reply that is not a JSON
 * array shows the error toast and closes the screen instead.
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
import droom.sleepIfUCanonh.db.NewsArticle;
import droom.sleepIfUCanonh.db.NewsItemRaw;
import droom.sleepIfUCanonh.db.NewsCategory;
import droom.sleepIfUCanonh.activity.adapter.NewsCategoryAdapter;
import droom.sleepIfUCanonh.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;

class NewsResponseListener implements Response.Listener {
    final NewsActivity activity;

    NewsResponseListener(NewsActivity activity ) {
        this.activity = activity;
    }

    @Override
    public void onResponse(Object response) {
        // The cast assumes the request delivers a String; any other type throws
        // ClassCastException.
        handleResponse((String) response);
    }

    public void handleResponse(String response) {
        Logger.logError("Success Response: " + response.toString());
        final Gson gson = new Gson();

        JsonArray itemsArray = null;
        // If parsing fails or the response is not an array, the error is shown and the screen closes.
        try {
            JsonParser parser = new JsonParser();
            JsonElement element = parser.parse(response);

            itemsArray =element.getAsJsonArray();
        } catch (Exception e) {
            Crashlytics.logException(e);
            Logger.logError(e.toString());
            Toast.makeText(activity.getApplicationContext(),
                    R.string.news_error, Toast.LENGTH_LONG)
                    .show();
            activity.finish();
            return;
        }

        // A fresh map is created for each reply, so grouping always starts empty.
        activity.newsByCategory = new HashMap<>();

        try {
            for (JsonElement item : itemsArray) {
                NewsItemRaw newsItem = gson.fromJson(item,
                        NewsItemRaw.class);
                // Each item is appended to its category's existing list, or to a new one the first
                // time that category appears. For example, items in categories A, B, A give A with
                // two articles in reply order and B with one.
                ArrayList<NewsArticle> newslist = new ArrayList<>();
                if (activity.newsByCategory.containsKey(newsItem.getCategory()
                        .toString())) {
                    newslist = activity.newsByCategory.get(newsItem
                            .getCategory());
                }
                newslist.add(newsItem.toNewsArticle());
                activity.newsByCategory.put(newsItem.getCategory(), newslist);
            }
        } catch (NullPointerException e) {
            Logger.logError(e.toString());
            Toast.makeText(activity.getApplicationContext(),
                    R.string.news_error, Toast.LENGTH_LONG)
                    .show();
            activity.finish();
            Crashlytics.log(response);
            Crashlytics.logException(e);
        }

        // A category whose first article's isFullList() is true becomes the single featured category. If
        // several qualify, the last in HashMap iteration order wins, and that order is
        // unspecified.
        for (String category : activity.newsByCategory.keySet()) {
            // get(0) is the first article of that category in reply order.
            if (activity.newsByCategory.get(category).get(0).isFullList()) {
                activity.featuredCategory = new NewsCategory(category,
                        activity.newsByCategory.get(category));
            } else {
                activity.categories.add(new NewsCategory(category,
                        activity.newsByCategory.get(category)));
            }
        }

        if (activity.featuredCategory == null) {
            activity.shownCategories.addAll(activity.categories);
        } else {
            activity.shownCategories.add(activity.featuredCategory);
            // Inserting at index 1 keeps the featured category first, with the regular ones after
            // it.
            activity.shownCategories.addAll(1, activity.categories);
        }

        activity.cardAdapter = new NewsCategoryAdapter(activity,
                R.layout.row_news_category_list, activity.shownCategories);
        activity.cardList.setAdapter(activity.cardAdapter);
        activity.cardAdapter.notifyDataSetChanged();

        // Loading is hidden only after the adapter holds the data.
        activity.hideLoading(null);
    }
}
