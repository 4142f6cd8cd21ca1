/*
 * Routes clicks on the main screen. Add alarm and settings open their activities, the timer icon
 * opens a quick-alarm TimerDialog, and the shortcut icon calls AppUtils.launchShortcut. Every case
 * except the shortcut logs an analytics event first.
 */
package droom.sleepIfUCanonh.activity;

import android.content.Intent;
import android.view.View;
import android.view.Window;

import droom.sleepIfUCanonh.R;
import droom.sleepIfUCanonh.utils.AppUtils;

class MainClickListener implements View.OnClickListener {
    final MainActivity activity;

    MainClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.addAlarmButton:
                AppUtils.logEvent(activity.getApplicationContext(), "cb_alarm_add_on_main");
                intent = new Intent(activity, SetAlarmActivity.class);
                activity.startActivity(intent);
                // The flag is set only for the two screen launches, not for the timer dialog or
                // the shortcut.
                activity.menuEnabled = true;
                break;
            case R.id.settingButton:
                AppUtils.logEvent(activity.getApplicationContext(), "cb_setting_on_main");
                intent = new Intent(activity, SettingActivity.class);
                activity.startActivity(intent);
                activity.menuEnabled = true;
                break;
            case R.id.ivTimer: {
                AppUtils.logEvent(activity.getApplicationContext(), "cb_quick_alarm_on_main");
                TimerDialog timerDialog = new TimerDialog(activity, activity.themeId, activity.alarmActionListener);
                // The no-title feature must be requested before show, because show creates the
                // dialog's content.
                timerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                timerDialog.show();
                break;
            }
            case R.id.ivShortcut:
                AppUtils.launchShortcut(activity);
                break;
        }
    }
}
