package droom.sleepIfUCanonh.activity;

import android.view.View;

import droom.sleepIfUCanonh.utils.AppUtils;

/**
 * OK of the premium expiry dialog: the expiry is acknowledged (-1), the upgrade dialog is offered in
 * the activity's theme, then premiumDialog closes.
 */
class ResetAlarmClickListener implements View.OnClickListener {
    final MainActivity activity;

    ResetAlarmClickListener(MainActivity activity) {
        this.activity = activity;
    }

    public void onClick(View view) {
        AppUtils.setDialogMode(this.activity.getApplicationContext(), -1);
        AppUtils.showUpgradeDialog(this.activity, this.activity.themeId, -999);
        this.activity.premiumDialog.dismiss();
    }
}
