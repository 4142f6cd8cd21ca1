/*
 * Builds the rows of a settings option list from a fixed array of labels, highlighting one
 * selected row and decorating rows by type. TYPE_PLAYABLE rows get turn-off-mode icons and a play
 * control wired to one shared PlayClickListener. TYPE_SOUND rows get sound icons, TYPE_COLOR rows
 * get a color swatch and colored text, and TYPE_NONE leaves the icon as the layout defines it.
 * setSelectedPosition moves the highlight and redraws, and the play icon shows only on the
 * selected row of a playable list.
 */
package droom.sleepIfUCanonh.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import droom.sleepIfUCanonh.R;
import droom.sleepIfUCanonh.utils.AppUtils;

/**
 * An adapter for display of options of each group in settings menu
 */
public class OptionAdapter extends BaseAdapter {

	/**
	 * Type codes passed to the constructor and compared in getView; any value not matched there
	 * gets no icon setup.
	 */
	public static int TYPE_SOUND = 2;
	public static int TYPE_NONE = 0;
	public static int TYPE_PLAYABLE = 1;

	public static int TYPE_COLOR = 3;

	/**
	 * Row index of the last play tap, written by PlayClickListener from the tapped view's tag.
	 */
	int playingPosition;

	Context context;
	private int layoutResId;
	private CharSequence[] items;
	private LayoutInflater inflater;
	private int selectedPosition;
	private int type;
	private int colorIndex;
	/**
	 * One listener shared by every row; it finds the row through the Integer tag on the tapped
	 * view.
	 */
	View.OnClickListener clickListener = new PlayClickListener(this);

	/**
	 * selectedPosition is the row highlighted at first; a value matching no position leaves every
	 * row unselected. colorIndex picks the background theme.
	 */
	public OptionAdapter(Context context, int textViewResourceId, CharSequence[] objects, int selectedPosition, int type, int colorIndex)
	{
		this.context = context;
		// Inflated for every row, so it must contain tvContents, ivIcon, layoutContents and
		// ivPlay, plus llPlay for playable lists.
		layoutResId = textViewResourceId;
		items = objects;
		this.selectedPosition = selectedPosition;
		inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.type = type;
		this.colorIndex = colorIndex;
	}


	@Override
	public int getCount() {
		return items.length;
	}

	@Override
	public Object getItem(int position) {
		return items[position];
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, since the items array carries no ids.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A ViewHolder keeps references to children views to avoid unneccessary calls
		// to findViewById() on each row.

		ViewHolder holder = null;

		// When convertView is not null, we can reuse it directly, there is no need
		// to re-inflate it. We only inflate a new View when the convertView supplied
		// by ListView is null.
		if (convertView == null) {
			convertView = inflater.inflate(layoutResId, parent, false);

			// Creates a ViewHolder and stores references to the child views
			// we want to bind data to.
			holder = new ViewHolder();
			holder.contentsText = (TextView) convertView.findViewById(R.id.tvContents);
			holder.icon = (ImageView) convertView.findViewById(R.id.ivIcon);
			holder.contentsLayout = (LinearLayout) convertView.findViewById(R.id.layoutContents);
			holder.playLayout = (LinearLayout) convertView.findViewById(R.id.llPlay);
			holder.playIcon = (ImageView) convertView.findViewById(R.id.ivPlay);

			convertView.setTag(holder);
		} else {
			// Get the ViewHolder back to get fast access to the child views.
			holder = (ViewHolder) convertView.getTag();
		}

		// Bind the data efficiently with the holder.
		holder.contentsText.setText(items[position].toString());

		// The play layout and its icon both carry the position tag and the same listener, so
		// tapping either starts playback.
		if (type == TYPE_PLAYABLE) {
			holder.playLayout.setTag(Integer.valueOf(position));
			holder.playLayout.setOnClickListener(clickListener);

			holder.playIcon.setTag(Integer.valueOf(position));
			holder.playIcon.setOnClickListener(clickListener);

				// Positions 0 to 4 get alarm, camera, shake, math and barcode icons, matching the
				// turn-off mode numbers that PlayClickListener sends; other positions keep the
				// icon of the recycled row.
				holder.icon.setVisibility(View.VISIBLE);
				switch (position) {
					case(0):
						holder.icon.setImageResource(R.drawable.ic_alarm_black);
						break;
					case(1):
						holder.icon.setImageResource(R.drawable.ic_camera_black);
						break;
					case(2):
						holder.icon.setImageResource(R.drawable.ic_shake_black);
						break;
					case(3):
						holder.icon.setImageResource(R.drawable.ic_math_black);
						break;
					case(4):
						holder.icon.setImageResource(R.drawable.ic_barcode_black);
						break;
					default:
						break;
					
				}
		} 
		else if (type == TYPE_SOUND) 
		{
			// Positions 0 to 3 get ringtone, music, silent and loud icons; later positions keep
			// the recycled row's icon.
			holder.icon.setVisibility(View.VISIBLE);
			switch(position)
			{
			case 0:
				holder.icon.setImageResource(R.drawable.ic_ringtone);
				break;

			case 1:
				holder.icon.setImageResource(R.drawable.ic_music);
				break;

			case 2:
				holder.icon.setImageResource(R.drawable.ic_silent);
				break;
			case 3:
				holder.icon.setImageResource(R.drawable.ic_volume_loud);
				break;
			default:
				break;
			}
		}
		
		else if (type == TYPE_COLOR) {
			// Each color row tints its text to match its swatch; positions past 6 keep the icon
			// and text color of the recycled row.
			holder.icon.setVisibility(View.VISIBLE);
			switch (position) {
			case 0:
				holder.icon.setImageResource(R.drawable.lst_green);
					holder.contentsText.setTextColor(context.getResources().getColor(R.color.green));
				break;
			case 1:
				holder.icon.setImageResource(R.drawable.lst_blue);
				holder.contentsText.setTextColor(context.getResources().getColor(R.color.blue));
				break;
			case 2:
				holder.icon.setImageResource(R.drawable.lst_lilac);
				holder.contentsText.setTextColor(context.getResources().getColor(R.color.lilac));
				break;
			case 3:
				holder.icon.setImageResource(R.drawable.lst_red);
				holder.contentsText.setTextColor(context.getResources().getColor(R.color.red));
				break;
			case 4:
				holder.icon.setImageResource(R.drawable.lst_orange);
				holder.contentsText.setTextColor(context.getResources().getColor(R.color.orange));
				break;
			case 5:
				holder.icon.setImageResource(R.drawable.lst_purple);
				holder.contentsText.setTextColor(context.getResources().getColor(R.color.purple));
				break;
			case 6:
				holder.icon.setImageResource(R.drawable.lst_yellow);
				holder.contentsText.setTextColor(context.getResources().getColor(R.color.yellow));
				break;
			default:
				break;
			}
		}

		// Example: with selectedPosition 2 in a playable list, only row 2 shows the play icon and
		// the selected background for colorIndex.
		if (selectedPosition == position) {
			if (type == TYPE_PLAYABLE) {
				holder.playIcon.setVisibility(View.VISIBLE);
			} else {
				holder.playIcon.setVisibility(View.GONE);
			}
			holder.contentsLayout.setBackgroundResource(AppUtils.getSelectedItemBackground(colorIndex));
		} else {
			holder.playIcon.setVisibility(View.GONE);
			holder.contentsLayout.setBackgroundResource(AppUtils.getItemBackground(colorIndex));
		}

		return convertView;
	}
	/**
	 * notifyDataSetChanged makes the list call getView again, so the highlight moves to the new
	 * row.
	 */
	public void setSelectedPosition(int position) {
		selectedPosition = position;
		notifyDataSetChanged();
	}

	/**
	 * Redraws the visible rows while keeping the current selection.
	 */
	public void refresh() {
		notifyDataSetChanged();
	}

	public class ViewHolder {
		public TextView contentsText;
		public ImageView icon;
		public LinearLayout contentsLayout;

		public LinearLayout playLayout;
		public ImageView playIcon;

	}
}
