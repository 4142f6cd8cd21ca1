/*
 * Tap handler for NewsCategoryAdapter rows: it recovers the row position stored on the clicked
 * view and sends that category's articles and title as extras to MoreActivity.
 */
package droom.sleepIfUCanonh.activity.adapter;

import android.content.Intent;
import android.view.View;

import droom.sleepIfUCanonh.R;
import droom.sleepIfUCanonh.activity.MoreActivity;

/**
 * Opens MoreActivity with the articles of the tapped category.
 */
class MoreClickListener implements View.OnClickListener {
    final NewsCategoryAdapter adapter;

    MoreClickListener(NewsCategoryAdapter newsCategoryAdapter) {
        this.adapter = newsCategoryAdapter;
    }

    @Override
    public void onClick(View view) {
        // The view must carry an Integer position under the rlMore tag key; a missing tag fails on
        // unboxing.
        int index = ((Integer) view.getTag(R.id.rlMore)).intValue();
        Intent intent = new Intent(this.adapter.context, MoreActivity.class);
        intent.putExtra("newsItem", this.adapter.getItem(index).getArticles());
        intent.putExtra("category", this.adapter.getItem(index).getTitle());
        this.adapter.context.startActivity(intent);
    }
}
