/*
 * Dismisses the CustomDialog and then opens SettingActivity from the dialog's context;
 * CustomDialog sets it as the OK action for the tutorial type.
 */
package droom.sleepIfUCanonh.activity;

import android.content.Intent;
import android.view.View;

class SettingsClickListener implements View.OnClickListener {
    final CustomDialog dialog;

    SettingsClickListener(CustomDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        dialog.getContext().startActivity(new Intent(dialog.getContext(), SettingActivity.class));
    }
}
