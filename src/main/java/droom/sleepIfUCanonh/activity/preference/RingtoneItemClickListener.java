/*
 * Records the tapped ringtone mode row. The adapter highlights the row, positions 0 to 3 are
 * copied into the preference's index, and saveRingtoneMode persists that index.
 */
package droom.sleepIfUCanonh.activity.preference;

import android.view.View;
import android.widget.AdapterView;

class RingtoneItemClickListener implements AdapterView.OnItemClickListener {
    final RingtoneSelectPreference preference;


    RingtoneItemClickListener(RingtoneSelectPreference ringtoneSelectPreference) {
        preference = ringtoneSelectPreference;
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        preference.adapter.setSelectedPosition(position);
		if (position == 0) {
			preference.index = 0;
		} else if (position == 1) {
			preference.index = 1;
		} else if (position == 2) {
			preference.index = 2;
		} else if (position == 3) {
			preference.index = 3;

		}

        // For any position above 3 the index keeps its earlier value, and that earlier value is
        // the one saved.
        preference.saveRingtoneMode(preference.index);
    }
}
