/*
 * Opens the tapped article's URL with an ACTION_VIEW intent and logs the click.
 */
package droom.sleepIfUCanonh.activity.adapter;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import droom.sleepIfUCanonh.R;
import droom.sleepIfUCanonh.utils.AppUtils;

class ArticleClickListener implements View.OnClickListener {
    final ArticleAdapter adapter;
    ArticleClickListener(ArticleAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        // The tag is the Integer position set by ArticleAdapter.getView; the cast unboxes it.
        int position = (int) v.getTag(R.id.llArticleCard);
        Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse(adapter.getItem(position).getUrl()));
        adapter.context.startActivity(browse);

        // Logged after startActivity, so a launch that throws leaves the event unrecorded.
        AppUtils.logEvent(adapter.context, "click_news_article");
    }
}
