package droom.sleepIfUCanonh.activity;

import android.view.View;

import droom.sleepIfUCanonh.utils.AppUtils;

/**
 * Clears and then cancels the alarm in the activity's theme, and closes premiumDialog only after
 * both.
 */
class ResetAlarmClickListener implements View.OnClickListener {
    final MainActivity activity;

    ResetAlarmClickListener(MainActivity activity) {
        this.activity = activity;
    }

    public void onClick(View view) {
        AppUtils.clearAlarm(this.activity.getApplicationContext(), -1);
        AppUtils.cancelAlarm(this.activity, this.activity.themeId, -999);
        this.activity.premiumDialog.dismiss();
    }
}
