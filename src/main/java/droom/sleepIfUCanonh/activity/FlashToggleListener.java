/*
 * Click handler for the flashlight button. When the activity reports a flash, each click flips the
 * activity's flashOn flag and calls the matching turn-on or turn-off method. Without a flash it
 * only shows a toast.
 */
package droom.sleepIfUCanonh.activity;

import android.view.View;
import android.widget.Toast;

import droom.sleepIfUCanonh.R;
import droom.sleepIfUCanonh.utils.Logger;

// TURN ON/OFF FLASHLIGHT
class FlashToggleListener implements View.OnClickListener {

    final BarcodeDismissActivity activity;

    FlashToggleListener(BarcodeDismissActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.flashAvailable == true) {
            Logger.logError("Flash available");
            if (activity.flashOn == false) {
                Logger.logError("flash turned on!");
                activity.turnOnFlash();
                // The flag is updated after the call, so the next click takes the other branch.
                activity.flashOn = true;
            } else {
                Logger.logError("flash turned off!");
                activity.turnOffFlash();
                activity.flashOn = false;
            }
        } else {
            Toast.makeText(activity, R.string.there_is_no_flash, Toast.LENGTH_SHORT).show();
        }
    }
}
