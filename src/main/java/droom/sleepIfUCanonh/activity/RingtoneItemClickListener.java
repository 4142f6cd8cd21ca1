/*
 * Previews a tapped row of the ringtone picker. It marks the row in the adapter, maps its position
 * to a URI through AppUtils, stores that URI on the dialog for the OK button and starts playing
 * it.
 */
package droom.sleepIfUCanonh.activity;

import android.view.View;
import android.widget.AdapterView;

import droom.sleepIfUCanonh.utils.AppUtils;
import droom.sleepIfUCanonh.utils.Logger;

class RingtoneItemClickListener implements AdapterView.OnItemClickListener {
    final RingtoneSelectDialog dialog;

    RingtoneItemClickListener(RingtoneSelectDialog dialog) {
        this.dialog = dialog;
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        this.dialog.adapter.setSelectedPosition(position);
        Logger.logError("### pos : " + position);
        this.dialog.ringtoneUri = AppUtils.getRingtoneUri(position);
        Logger.logError("ringtoneUri:" + this.dialog.ringtoneUri.toString());
        // playRingtone stops any earlier preview first, so quick taps do not overlap.
        this.dialog.playRingtone(this.dialog.ringtoneUri);
    }
}
