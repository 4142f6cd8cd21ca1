/*
 * Handles a tap on a turn-off mode row. It first saves the current checked item and the
 * AlarmSettings turn-off value as the preference's previous state. Then it marks the tapped
 * position as checked and refreshes the adapter highlight. Position 0 needs no further setup.
 * Positions 1 to 4 each start their own setting activity while the dialog stays open.
 */
package droom.sleepIfUCanonh.activity.preference;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import droom.sleepIfUCanonh.activity.BarcodeSelectActivity;
import droom.sleepIfUCanonh.activity.MathSettingActivity;
import droom.sleepIfUCanonh.activity.SelectPictureActivity;
import droom.sleepIfUCanonh.activity.SetShakeActivity;
import droom.sleepIfUCanonh.utils.AlarmSettings;
import droom.sleepIfUCanonh.utils.Logger;

class TurnOffItemClickListener implements AdapterView.OnItemClickListener {
    final TurnOffPreference preference;


    TurnOffItemClickListener(TurnOffPreference turnOffPreference) {
        preference = turnOffPreference;
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Logger.logError("######### pos : " + position);
        // kept so that a cancelled setting screen can restore the previous choice
        preference.previousItem = preference.checkedItem;
        preference.previousValue = AlarmSettings.getInstance().getTurnOffValue();
        // checkedItem changes before any activity starts. A later OK therefore checks the turn-off
        // value against the rules for this position.
        preference.checkedItem = position;
        preference.refreshAdapter();
        if (position == 0) {
            preference.adapter.setSelectedPosition(position);
        } else if (position == 1) {
            preference.context.startActivity(new Intent(preference.getContext(), SelectPictureActivity.class));
        } else if (position == 2) {
            preference.context.startActivity(new Intent(preference.getContext(), SetShakeActivity.class));
        } else if (position == 3) {
            preference.context.startActivity(new Intent(preference.getContext(), MathSettingActivity.class));
        } else if (position == 4) {
        	preference.context.startActivity(new Intent(preference.getContext(), BarcodeSelectActivity.class));
        }
    }
}
