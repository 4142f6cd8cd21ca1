/*
 * Handles the buttons of the alarm editor. Save checks whether today's alarm time has already
 * passed and saves the alarm. It then shows the alarm-set toast, may open a device-specific
 * tutorial the first time, clears the activity stack and closes. The other buttons toggle the
 * analog clock, revert and close, or ask for confirmation before deleting.
 */
package droom.sleepIfUCanonh.activity;

import android.content.Intent;
import android.view.View;

import droom.sleepIfUCanonh.R;
import droom.sleepIfUCanonh.internal.ActivityStack;
import droom.sleepIfUCanonh.utils.AppUtils;

import java.util.Calendar;

class SetAlarmClickListener implements View.OnClickListener {
    final SetAlarmActivity activity;

    SetAlarmClickListener(SetAlarmActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.alarm_save:
                activity.alarmSaved = true;
                Calendar now = Calendar.getInstance();
                now.setTimeInMillis(System.currentTimeMillis());
                int currHour = now.get(Calendar.HOUR_OF_DAY);
                int currMin = now.get(Calendar.MINUTE);
                int currentDay = now.get(Calendar.DAY_OF_WEEK);
                // DAY_OF_WEEK runs from Sunday=1 to Saturday=7 while the repeat array starts on
                // Monday, so (currentDay + 5) % 7 indexes it: Monday 2 maps to 0, Sunday 1 to 6.
                if (activity.repeatPreference.getDaysOfWeek().isRepeating()) {
                    boolean[] repeat = activity.repeatPreference.getDaysOfWeek().getBooleanArray();
                    if (repeat[(currentDay + 5) % 7]) {
                        activity.timePassed = activity.checkTimePassed(currHour, currMin);
                    }
                } else {
                    activity.timePassed = activity.checkTimePassed(currHour, currMin);
                }

                // saveAlarm returns a time in milliseconds, which the toast reports.
                long millis = activity.saveAlarm(null);
                SetAlarmActivity.showAlarmSetToast(activity, millis);
                // Runs only until the tutorial is marked as shown. The device-maker checks in
                // AppUtils are tried in order, and a device that matches none of them gets no
                // tutorial.
                if (!AppUtils.isTutorialShown(activity.getApplicationContext())) {
                    Intent tutorialIntent = new Intent(activity, TutorialActivity.class);
                    if (AppUtils.isHuawei() && AppUtils.hasProtectedAppsSetting(activity)) {
                        tutorialIntent.putExtra("category", 4);
                        activity.startActivity(tutorialIntent);
                    } else if (AppUtils.isXiaomi()) {
                        tutorialIntent.putExtra("category", 2);
                        activity.startActivity(tutorialIntent);
                    } else if (AppUtils.isSony()) {
                        // This maker's tutorial needs the stamina settings screen to exist;
                        // without it nothing opens, and the checks after this branch are not
                        // tried.
                        if (AppUtils.isIntentAvailable(activity, new Intent("com.sonymobile.intent.action.STAMINA_SETTINGS"))) {
                            tutorialIntent.putExtra("category", 3);
                            activity.startActivity(tutorialIntent);
                        }
                    } else if (AppUtils.isFourthCautionCase()) {
                        // Category 5 is the Meizu security tutorial, the same case the menu's
                        // caution entry opens it for.
                        tutorialIntent.putExtra("category", 5);
                        activity.startActivity(tutorialIntent);
                    }
                }
                // The stack is cleared and the editor finished whether or not a tutorial was
                // started.
                ActivityStack.getInstance().clear();
                activity.finish();
                break;
            case R.id.cbAnalogClock:
                // Flips the flag, saves it, then redraws the clock with the new choice.
                activity.analogClock = activity.analogClock ? false : true;
                AppUtils.setAnalogClock(activity.getApplicationContext(), activity.analogClock);
                activity.updateClockView();
                break;
            case R.id.alarm_revert:
                activity.revertAlarm();
                activity.finish();
                break;
            // Unlike revert, delete does not finish here; it only opens the confirmation dialog,
            // whose listener finishes the editor.
            case R.id.alarm_delete:
                activity.showDeleteDialog();
                break;
        }
    }
}
