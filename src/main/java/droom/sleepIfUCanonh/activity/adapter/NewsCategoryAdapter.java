/*
 * Shows one card per news category. Each card holds a nested ListView of that category's articles,
 * filled by a NewsAdapter, and a More button handled by MoreClickListener. Because the nested list
 * sits inside another list, getView gives it an explicit height: it measures every nested row,
 * caches the total per position, and adds the divider heights.
 */
package droom.sleepIfUCanonh.activity.adapter;

import android.content.Context;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import droom.sleepIfUCanonh.R;
import droom.sleepIfUCanonh.db.NewsCategory;

import java.util.ArrayList;
import java.util.List;

/**
 * An adapter used to display "categorized" array of news items
 */
public class NewsCategoryAdapter extends ArrayAdapter<NewsCategory> {

	ViewHolder holder = null;
	Context context = null;
	LayoutInflater inflater = null;
	List<String> titles = new ArrayList<String>();
	/**
	 * Maps a category position to its summed row height, so rows are measured once per position;
	 * -1 marks a position not yet measured.
	 */
	SparseIntArray heightCache = new SparseIntArray();

	public NewsCategoryAdapter(Context context, int textViewResourceId,
			ArrayList<NewsCategory> list) {
		super(context, textViewResourceId, list);
		inflater = LayoutInflater.from(context);
		this.context = context;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {

			holder = new ViewHolder();

			convertView = inflater.inflate(R.layout.row_news_category_list,
					parent, false);
			holder.moreButton = (RelativeLayout) convertView
					.findViewById(R.id.rlMore);

			holder.divider = convertView.findViewById(R.id.vLine);
			holder.newsList = (ListView) convertView
					.findViewById(R.id.lvCategoryNews);
			holder.categoryText = (TextView) convertView
					.findViewById(R.id.tvCategory);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.categoryText.setText(getItem(position).getTitle());
		// Position stored under the button's id key for MoreClickListener.
		holder.moreButton.setTag(R.id.rlMore, position);
		holder.moreButton.setOnClickListener(new MoreClickListener(this));
		// Uses the three-item constructor, so a category whose list isn't full shows a preview.
		holder.newsList.setAdapter(new NewsAdapter(context,
				R.layout.row_news_category_list, getItem(position)
						.getArticles(),
				getItem(position).getTitle()));
		// The first article's full-list flag decides whether More and its divider show, so each
		// category needs at least one article.
		if (getItem(position).getArticles().get(0)
				.isFullList()) {
			holder.moreButton.setVisibility(View.GONE);
			holder.divider.setVisibility(View.GONE);
		} else {
			holder.moreButton.setVisibility(View.VISIBLE);
			holder.divider.setVisibility(View.VISIBLE);
		}

		ListAdapter listAdapter = holder.newsList.getAdapter();

		if (listAdapter != null) {

			int sumHeight = 0;
			// The first bind of a position measures each nested row with no size limits; later
			// binds of that position reuse the cached sum.
			if (heightCache.get(position, -1) == -1) {

				// iterate over the total number of items
				for (int i = 0; i < listAdapter.getCount(); i++) {
					View itemView = listAdapter.getView(i, null,
							holder.newsList);
					// measure the item without constraints
					itemView.measure(0, 0);
					// add item's height
					sumHeight = sumHeight + itemView.getMeasuredHeight();
					
					heightCache.put(position, sumHeight);
				}
			} else {
				sumHeight = heightCache.get(position);
			}

			ViewGroup.LayoutParams params = holder.newsList.getLayoutParams();
			// height based on the total values.
			params.height = sumHeight
					+ (holder.newsList.getDividerHeight() * (listAdapter
							.getCount() - 1));
			holder.newsList.setLayoutParams(params);
			holder.newsList.requestLayout();
		}

		return convertView;
	}

	class ViewHolder {
		TextView categoryText;
		ListView newsList;
		RelativeLayout moreButton;
		View divider;
	}
}
