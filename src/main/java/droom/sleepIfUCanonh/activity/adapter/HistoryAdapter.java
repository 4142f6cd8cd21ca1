/*
 * Renders alarm history records as rows that can't be clicked, each showing a fixed clock time, a
 * date, a day-of-week badge and an icon for how the alarm was turned off. The superclass is built
 * without items, so getCount and getView read only the records list passed in. Rows are recycled
 * through a ViewHolder kept in each row view's tag.
 */
package droom.sleepIfUCanonh.activity.adapter;

import android.content.Context;
import android.os.Build;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import droom.sleepIfUCanonh.R;
import droom.sleepIfUCanonh.db.HistoryEntry;
import droom.sleepIfUCanonh.utils.AppUtils;
import droom.sleepIfUCanonh.utils.Constants;
import droom.sleepIfUCanonh.utils.Logger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * An adapter used to display list of history items
 */
public class HistoryAdapter extends ArrayAdapter<HistoryEntry> {

	/**
	 * The only source of rows; getItem on the superclass sees an empty list.
	 */
	private ArrayList<HistoryEntry> records;
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Scratch value rewritten for every row in getView.
	 */
	private String dayOfWeekText;
	private int colorIndex;

	/**
	 * Holder of the row bound most recently; reassigned at the start of each getView.
	 */
	private ViewHolder holder = null;

	public HistoryAdapter(Context context, int textViewResourceId, ArrayList<HistoryEntry> records, int colorIndex) {
		super(context, textViewResourceId);
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.records = records;
		this.colorIndex = colorIndex;
	}

	@Override
	public int getCount() {
		return records.size();
	}

	@Override
	public boolean isEnabled(int position) {
		return false;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup viewGroup) {

		if (convertView == null) {

			holder = new ViewHolder();

			convertView = inflater.inflate(R.layout.row_history_item, viewGroup, false);
			holder.dayOfWeekView = (TextView) convertView.findViewById(R.id.tvDayOfWeekday);
			holder.clockView = (DigitalClock) convertView.findViewById(R.id.digitalClock);
			// The clock shows the record's time, which setTime sets below for every bind.
			holder.clockView.setLive(false);
			holder.dateView = (TextView) convertView.findViewById(R.id.tvDate);
			holder.statusIcon = (ImageView) convertView.findViewById(R.id.ivTurnOffMethod);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.clockView.setTime(records.get(position).getCalendar());
		
		holder.dateView.setText(records.get(position).getDateText());
		// Before JELLY_BEAN_MR1 the day name comes from DateUtils at its shortest length; newer
		// SDKs format the record time with pattern EEEEE in the default locale.
		if (Constants.sdkVersion < Build.VERSION_CODES.JELLY_BEAN_MR1) {
			dayOfWeekText = DateUtils.getDayOfWeekString(records.get(position).getCalendar().get(Calendar.DAY_OF_WEEK), DateUtils.LENGTH_SHORTEST);
		} else {
			SimpleDateFormat sdf = new SimpleDateFormat("EEEEE", Locale.getDefault());
			dayOfWeekText = sdf.format(new Date(records.get(position).getCalendar().getTimeInMillis()));				
		}
		Logger.logError("DOW : " + dayOfWeekText);
		holder.dayOfWeekView.setText(dayOfWeekText);

		// weekend days get a red circle
		if (records.get(position).getCalendar().get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY
				|| records.get(position).getCalendar().get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) {
			holder.dayOfWeekView.setBackgroundResource(R.drawable.ui_circle_light_red);
		} else {
			// Weekdays take the badge background chosen by colorIndex.
			holder.dayOfWeekView.setBackgroundResource(AppUtils.getDayOfWeekBackground(colorIndex));
		}
		holder.statusIcon.setBackgroundResource(AppUtils.getIconBackground(colorIndex));
		
		
		// Turn-off mode codes map to icons: 0 default, 1 camera, 2 shake, 3 math, 4 barcode, 77
		// timer; any other code keeps the icon from the recycled row.
		if (records.get(position).getTurnOffMode() == 0) {
			holder.statusIcon.setImageResource(R.drawable.ic_default);
		} else if (records.get(position).getTurnOffMode() == 2) {
			holder.statusIcon.setImageResource(R.drawable.ic_shake);
		} else if (records.get(position).getTurnOffMode() == 1) {
			holder.statusIcon.setImageResource(R.drawable.ic_cam);
		} else if (records.get(position).getTurnOffMode() == 3) {
			holder.statusIcon.setImageResource(R.drawable.ic_math);
		} else if (records.get(position).getTurnOffMode() == 4) {
			holder.statusIcon.setImageResource(R.drawable.ic_barcode);
		} else if (records.get(position).getTurnOffMode() == 77) {
			holder.statusIcon.setImageResource(R.drawable.ic_timer_going);
		}

		return convertView;
	}

	/**
	 * Caches a row's child views so recycled rows skip findViewById.
	 */
	class ViewHolder {
		TextView dayOfWeekView;
		DigitalClock clockView;
		TextView dateView;
		ImageView statusIcon;

	}

}
