/*
 * Tracks the tapped theme row. The adapter's highlight moves to the row, and the position is
 * stored as the preference's selectedTheme. Nothing is saved here.
 */
package droom.sleepIfUCanonh.activity.preference;

import android.view.View;
import android.widget.AdapterView;

class ThemeItemClickListener implements AdapterView.OnItemClickListener {
    final ThemeSelectPreference preference;

    ThemeItemClickListener(ThemeSelectPreference themeSelectPreference) {
        preference = themeSelectPreference;
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        preference.adapter.setSelectedPosition(position);
        preference.selectedTheme = position;
    }
}
