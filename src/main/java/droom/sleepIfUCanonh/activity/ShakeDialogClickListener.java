/*
 * Handles the buttons of the shake-count screen. Cancel and OK close it, while minus and plus step
 * the count by five. OK stores the chosen count as the turn-off value in the shared AlarmSettings
 * and posts the result on the shared bus before finishing. The count comes from the activity's
 * shakeCount when fallback buttons are in use, and from its number picker otherwise.
 */
package droom.sleepIfUCanonh.activity;

import android.view.View;

import droom.sleepIfUCanonh.R;
import droom.sleepIfUCanonh.utils.AlarmSettings;
import droom.sleepIfUCanonh.utils.BusProvider;
import droom.sleepIfUCanonh.utils.Logger;

class ShakeDialogClickListener implements View.OnClickListener {
    final SetShakeActivity activity;

    ShakeDialogClickListener(SetShakeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btnCancel:
                // Cancel posts a Short while OK posts an Integer, so the two outcomes reach bus
                // subscribers as different types.
                BusProvider.getBus().post(new Short("1"));
                activity.finish();
                break;

            case R.id.btnOk:
                if (activity.useFallbackButtons) {
                    AlarmSettings.getInstance().setTurnOffValue(Integer.toString(activity.shakeCount));
                    Logger.debug("num of shake : " + activity.shakeCount);
                } else {
                    // A picker index past the end of shakeValues is stored as the number itself.
                    // For instance, with four entries, index 6 stores "6" while index 2 stores
                    // shakeValues[2].
                    if (activity.picker.getValue() > activity.shakeValues.length - 1) {
                        AlarmSettings.getInstance().setTurnOffValue(Integer.toString(activity.picker.getValue()));
                        Logger.debug("num of shake : " + Integer.toString(activity.picker.getValue()));
                    } else {
                        AlarmSettings.getInstance().setTurnOffValue(activity.shakeValues[activity.picker.getValue()]);
                        Logger.debug("num of shake : " + activity.shakeValues[activity.picker.getValue()]);
                    }
                }
                BusProvider.getBus().post(new Integer(2));
                activity.finish();
                break;

            case R.id.btnMinus:
                if (!activity.plusButton.isClickable()) {
                    activity.plusButton.setClickable(true);
                }
                // Clickability changes only on the press after a limit is reached. From 10, one
                // press gives 5; the next press leaves 5 and disables minus.
                if (activity.shakeCount >= 10) {
                    activity.shakeCount -= 5;
                } else {
                    activity.minusButton.setClickable(false);
                }
                activity.numberText.setText(activity.shakeCount + "");
                break;

            case R.id.btnPlus:
                if (!activity.minusButton.isClickable()) {
                    activity.minusButton.setClickable(true);
                }
                // Likewise, 95 becomes 100, and the following press leaves 100 and disables plus.
                if (activity.shakeCount < 100) {
                    activity.shakeCount += 5;
                } else {
                    activity.plusButton.setClickable(false);
                }
                activity.numberText.setText(activity.shakeCount + "");
                break;

            default:
                break;
        }
    }
}
