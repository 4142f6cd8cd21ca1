/*
 * Click handler for the cover-screen activity's two buttons. The add button opens the alarm editor
 * and the settings button opens the settings screen, each started from that activity.
 */
package droom.sleepIfUCanonh.activity;

import android.content.Intent;
import android.view.View;

import droom.sleepIfUCanonh.R;

class AddAlarmClickListener implements View.OnClickListener {
    final MainActivityQCircle activity;

    AddAlarmClickListener(MainActivityQCircle activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.addAlarmButton:
                intent = new Intent(activity, SetAlarmActivity.class);
                activity.startActivity(intent);
                // Both cases raise the activity's alarmClicked flag after starting the screen;
                // clicks on any other view id do nothing.
                activity.alarmClicked = true;
                break;
            case R.id.settingButton:
                intent = new Intent(activity, SettingActivity.class);
                activity.startActivity(intent);
                activity.alarmClicked = true;
                break;
        }
    }
}
