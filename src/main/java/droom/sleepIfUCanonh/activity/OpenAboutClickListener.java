/*
 * Opens the About screen from the settings activity. The clicked view is not checked, so any view
 * wired to this listener does the same.
 */
package droom.sleepIfUCanonh.activity;

import android.content.Intent;
import android.view.View;

class OpenAboutClickListener implements View.OnClickListener {
    final SettingActivity activity;

    OpenAboutClickListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.startActivity(new Intent(activity, AboutActivity.class));
    }
}
