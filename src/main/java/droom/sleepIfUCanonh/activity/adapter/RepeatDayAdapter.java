/*
 * Backs a list of day rows, each pairing a label from days with a checkbox whose state comes from
 * the same index of checked. Both arrays are held by reference and indexed by position, and
 * getCount uses days.length, so checked must be at least as long as days. getView recycles rows
 * through a view holder kept as each row's tag.
 */
package droom.sleepIfUCanonh.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import droom.sleepIfUCanonh.R;

public class RepeatDayAdapter extends BaseAdapter {
    CharSequence[] days;
    boolean[] checked;
    private LayoutInflater inflater = null;
    private Context context = null;
    private int layoutRes;

    /**
     * Caches the two child views so recycled rows skip findViewById.
     */
    public class RepeatDayViewHolder {
        public CheckBox checkBox;
        public TextView dayText;
    }

    public RepeatDayAdapter(Context context, int layoutResource, CharSequence[] days, boolean[] checked) {
        this.context = context;
        this.layoutRes = layoutResource;
        this.days = days;
        this.checked = checked;
        this.inflater = (LayoutInflater) this.context.getSystemService("layout_inflater");
    }

    @Override
    public int getCount() {
        return this.days.length;
    }

    @Override
    public Object getItem(int position) {
        return this.days[position];
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RepeatDayViewHolder holder;
        if (convertView == null) {
            convertView = this.inflater.inflate(this.layoutRes, parent, false);
            holder = new RepeatDayViewHolder();
            holder.dayText = (TextView) convertView.findViewById(R.id.repeatText);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.cbRepeatDay);
            convertView.setTag(holder);
        } else {
            holder = (RepeatDayViewHolder) convertView.getTag();
        }
        holder.dayText.setText(this.days[position].toString());
        // Both branches set the checkbox, because a recycled row still shows the state of the day
        // it displayed before.
        if (this.checked[position]) {
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
        }
        return convertView;
    }
}
