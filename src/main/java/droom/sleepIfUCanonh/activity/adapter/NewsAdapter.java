/*
 * Binds news articles to card rows that show a thumbnail or padding, a title, a writer and a
 * release time. Tapping a card opens the article through NewsClickListener, which reads the
 * position stored in the card's tag. The short constructor trims a list that isn't full to three
 * articles for a category preview, and the isMore constructor keeps every article. parseDate reads
 * an ISO-8601 time in GMT and hands it to formatTimeAgo, which gives minutes or hours ago under a
 * day and a medium date after that.
 */
package droom.sleepIfUCanonh.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import droom.sleepIfUCanonh.R;
import droom.sleepIfUCanonh.db.NewsArticle;
import droom.sleepIfUCanonh.utils.VolleyManager;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * An adapter used to display child items in news cards
 */
public class NewsAdapter extends ArrayAdapter<NewsArticle> {

	String category;
	/**
	 * Language code of the locale at construction time; formatTimeAgo uses it to decide whether
	 * the ago word comes first.
	 */
	String language;
	/**
	 * Holder of the row bound most recently; reassigned at the start of each getView.
	 */
	ViewHolder holder = null;
	Context context = null;
	LayoutInflater inflater = null;
	ImageLoader imageLoader = null;

	public NewsAdapter(Context context, int textViewResourceId, ArrayList<NewsArticle> list, String category) {
		// limitToThree runs before super, so a list that isn't full is held as at most three
		// items.
		super(context, textViewResourceId, limitToThree(list));
		inflater = LayoutInflater.from(context);
		this.context = context;
		imageLoader = VolleyManager.getInstance(context).getImageLoader();
		this.category = category;
		language = context.getResources().getConfiguration().locale.getLanguage();
	}

	/**
	 * Keeps every article, without the three-item cap of the other constructor.
	 */
	public NewsAdapter(Context context, int textViewResourceId, ArrayList<NewsArticle> list, String category, boolean isMore) {
		super(context, textViewResourceId, list);
		inflater = LayoutInflater.from(context);
		this.context = context;
		imageLoader = VolleyManager.getInstance(context).getImageLoader();
		this.category = category;
		language = context.getResources().getConfiguration().locale.getLanguage();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup viewGroup) {

		if (convertView == null) {

			holder = new ViewHolder();

			convertView = inflater.inflate(R.layout.row_news_list_card, viewGroup, false);
			holder.card = (LinearLayout) convertView.findViewById(R.id.llNewsCard);
			holder.thumbnail = (NetworkImageView) convertView.findViewById(R.id.ivNewsThumbnail);
			holder.title = (TextView) convertView.findViewById(R.id.tvNewsTitle);
			holder.padding = convertView.findViewById(R.id.vPadding);
			holder.writer = (TextView) convertView.findViewById(R.id.tvNewsWriter);
			holder.releaseTime = (TextView) convertView.findViewById(R.id.tvNewsReleaseTime);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// A null or blank URL hides the thumbnail and shows the padding view in its place.
		if(getItem(position).getThumbnailUrl() == null || getItem(position).getThumbnailUrl().trim().equals("")){
			holder.thumbnail.setVisibility(View.GONE);
			holder.padding.setVisibility(View.VISIBLE);
		}
		else{
			holder.padding.setVisibility(View.GONE);
			holder.thumbnail.setVisibility(View.VISIBLE);
			holder.thumbnail.setImageUrl(getItem(position).getThumbnailUrl(), imageLoader);
		}
		// The position is stored under the card's id key so NewsClickListener can look up the
		// clicked article.
		holder.card.setTag(R.id.llNewsCard, position);
		holder.card.setOnClickListener(new NewsClickListener(this));

		holder.title.setText(getItem(position).getTitle());

		holder.writer.setText(getItem(position).getWriter());
		holder.releaseTime.setText(parseDate(getItem(position).getReleaseTime()));

		return convertView;
	}

	class ViewHolder {
		LinearLayout card;
		View padding;
		NetworkImageView thumbnail;
		TextView title;
		TextView writer;
		TextView releaseTime;
	}

	/**
	 * Returns a relative time for a parseable timestamp, otherwise a cut-down form of the raw
	 * text.
	 */
	private String parseDate(String time) {

		// The pattern has no zone field, so the zone is set to GMT; the text must read
		// year-month-day, a literal T, then hour:minute:second.millis.
		SimpleDateFormat iso8601Format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
		iso8601Format.setTimeZone(TimeZone.getTimeZone("GMT-0"));

		Date releaseDate = null;

		try {
			releaseDate = iso8601Format.parse(time);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// On a parse failure the text is cut back to its first three dash-separated pieces; with
		// fewer than three pieces the index exception is swallowed and the text comes back
		// unchanged.
		if (releaseDate == null) {

			try {
				String tokens[] = time.split("-");
				time = tokens[0] + "-" + tokens[1] + "-" + tokens[2];
			} catch (Exception e) {

			}
		} else {
			time = formatTimeAgo(releaseDate.getTime());
		}

		return time;
	}

	/**
	 * Picks the unit by elapsed seconds: under 3600 gives whole minutes, under 86400 whole hours,
	 * otherwise a medium date in the default locale. For example 5400 seconds gives 5400 / 3600 =
	 * 1 hour after truncation, and 150 seconds gives 2 minutes. A future time gives a negative
	 * difference, which falls into the minutes branch.
	 */
	public String formatTimeAgo(long time) {
		String ago = "";

		long diffInSeconds = (System.currentTimeMillis() - time) / 1000;

		if (diffInSeconds < 60 * 60) // less than an hour
		{
			if (language.equals("fr") || language.equals("de") || language.equals("es") || language.equals("cs")) // languages that put "ago" first
			{
				ago = ago + context.getResources().getString(R.string.time_ago )+ " ";
				// The minute count is passed as a string argument to the minutes format resource.
				ago = ago
						+ context.getResources().getString(
								R.string.minutes,
								""
										+ Integer.parseInt(""
												+ (diffInSeconds / 60)));
			} else {
				ago = ago
						+ context.getResources().getString(
								R.string.minutes,
								""
										+ Integer.parseInt(""
												+ (diffInSeconds / 60)));
				// In this word order the result ends with a trailing space, unlike the ago-first
				// order.
				ago = ago + " " + context.getResources().getString(R.string.time_ago) + " ";
			}

		} else if (diffInSeconds < 24 * 60 * 60) // less than 1 day
		{
			if (language.equals("fr") || language.equals("de") || language.equals("es") || language.equals("cs")) // languages that put "ago" first
			{
				ago = ago
						+ context.getResources().getString(R.string.time_ago)
						+ " ";
				ago = ago
						+ context.getResources().getString(
								R.string.hours,
								""
										+ Integer.parseInt(""
												+ (diffInSeconds / (60 * 60))));
			} else {
				ago = ago
						+ context.getResources().getString(
								R.string.hours,
								""
										+ Integer.parseInt(""
												+ (diffInSeconds / (60 * 60))));
				ago = ago + " " + context.getResources().getString(R.string.time_ago)
						+ " ";
			}
		} else {
			// A day or more ago shows only the date, with no ago word.
			DateFormat formatter = DateFormat.getDateInstance(DateFormat.MEDIUM, java.util.Locale.getDefault());
			ago = ago + formatter.format(new Date(time));
		}

		return ago;
	}
	
	/**
	 * Returns a view of the first three articles unless the first article marks the list as full
	 * or there are fewer than three. The first element is read before the size check, so the list
	 * must not be empty.
	 */
	private static List<NewsArticle> limitToThree(ArrayList<NewsArticle> list){
		if(!list.get(0).isFullList() && list.size() >= 3){
			return list.subList(0, 3);
		}
		return list;
	}
}
