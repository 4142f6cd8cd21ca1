/*
 * Toggles one day in the repeat dialog list. The row's checkbox is flipped, and its new state is
 * written into the preference's pendingDays at the tapped position. days is left untouched until
 * OK is pressed.
 */
package droom.sleepIfUCanonh.activity.preference;

import android.view.View;
import android.widget.AdapterView;

import droom.sleepIfUCanonh.activity.adapter.RepeatDayAdapter;

class RepeatItemClickListener implements AdapterView.OnItemClickListener {
    final RepeatPreference preference;


    RepeatItemClickListener(RepeatPreference repeatPreference) {
        preference = repeatPreference;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    	RepeatDayAdapter.RepeatDayViewHolder holder = (RepeatDayAdapter.RepeatDayViewHolder)view.getTag();
    	holder.checkBox.setChecked(!holder.checkBox.isChecked());
        preference.pendingDays.set(position, holder.checkBox.isChecked());
    }
}
