package droom.sleepIfUCanonh.activity.adapter;

import android.content.Intent;
import android.view.View;

import droom.sleepIfUCanonh.R;
import droom.sleepIfUCanonh.activity.MoreActivity;
import droom.sleepIfUCanonh.db.NewsCategory;

/**
 * Opens MoreActivity for a tapped category; every adapter item is cast to NewsCategory, so the
 * adapter must hold only those.
 */
class MoreClickListener implements View.OnClickListener {
    final NewsCategoryAdapter adapter;

    MoreClickListener(NewsCategoryAdapter newsCategoryAdapter) {
        this.adapter = newsCategoryAdapter;
    }

    @Override
    public void onClick(View view) {
        // The row index comes from the tag stored under R.id.rlMore; a view without that tag
        // throws on unboxing.
        int index = ((Integer) view.getTag(R.id.rlMore)).intValue();
        Intent intent = new Intent(this.adapter.context, MoreActivity.class);
        intent.putExtra("newsItem", ((NewsCategory) this.adapter.getItem(index)).getArticles());
        intent.putExtra("category", this.adapter.getItem(index).getTitle());
        this.adapter.context.startActivity(intent);
    }
}
