/*
 * Shows a full list of news items for one category, passed in by intent, under the theme's header
 * bar. It registers with ActivityStack, inflates its layout, inserts the header at the top of the
 * root container, sets the category string as the title and binds the serialized item list to a
 * NewsAdapter.
 */
package droom.sleepIfUCanonh.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;

import droom.sleepIfUCanonh.R;
import droom.sleepIfUCanonh.activity.adapter.NewsAdapter;
import droom.sleepIfUCanonh.internal.ActivityStack;
import droom.sleepIfUCanonh.utils.AppUtils;

import java.util.ArrayList;

public class MoreActivity extends Activity {

    ListView newsList;

    NewsAdapter newsAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Crashlytics.log("MoreActivity");

        int themeId = AppUtils.getThemeIndex(getApplicationContext());
        AppUtils.getThemeIndex(getApplicationContext());

        ActivityStack.getInstance().push(this);

        setContentView(R.layout.activity_more);

        ViewGroup root = (ViewGroup) findViewById(R.id.root);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated against root for its layout params but not attached, then inserted at index 0
        // so it sits above the list.
        View topView = inflater.inflate(AppUtils.getHeaderLayout(themeId), root, false);
        root.addView(topView, 0);

        // Raw list from the caller's "newsItem" extra; it is null if the extra is absent and goes
        // to the adapter unchanged.
        ArrayList newsItems = (ArrayList) getIntent().getSerializableExtra("newsItem");
        View vTitle = findViewById(R.id.header);
        TextView title = (TextView) vTitle.findViewById(R.id.tv_title);

        // The title comes from the "category" extra, read from the same intent as the items.
        title.setText(getIntent().getStringExtra("category"));

        newsList = (ListView) findViewById(R.id.lvMoreNews);

        newsAdapter = new NewsAdapter(this, R.layout.row_news_category_list, newsItems, "moreActivity", true);
        newsList.setAdapter(newsAdapter);
    }

}
