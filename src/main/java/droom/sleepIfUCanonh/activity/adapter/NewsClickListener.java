/*
 * Opens the tapped article's URL with an ACTION_VIEW intent, using the position in the card's tag,
 * then logs a click_news_article event.
 */
package droom.sleepIfUCanonh.activity.adapter;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import droom.sleepIfUCanonh.R;
import droom.sleepIfUCanonh.utils.AppUtils;

class NewsClickListener implements android.view.View.OnClickListener {

		final NewsAdapter adapter;

		NewsClickListener(NewsAdapter adapter) {
			this.adapter = adapter;
		}

		@Override
		public void onClick(View view) {
			// The tag must be the Integer that NewsAdapter stored under this key.
			int pos = (Integer) view.getTag(R.id.llNewsCard);
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(adapter.getItem(pos).getUrl()));
			adapter.context.startActivity(intent);
			AppUtils.logEvent(adapter.context, "click_news_article");
		}
}
