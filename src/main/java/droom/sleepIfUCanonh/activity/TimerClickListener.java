/*
 * Drives the quick timer dialog. The minute buttons add to the dialog's pending minutes, reset
 * clears them, and the sound button toggles between ringing and shake. OK schedules an alarm that
 * many minutes ahead. Each change to the minutes refreshes the displayed time.
 */
package droom.sleepIfUCanonh.activity;

import android.view.View;

import droom.sleepIfUCanonh.R;
import droom.sleepIfUCanonh.utils.AppUtils;
import droom.sleepIfUCanonh.utils.Constants;
import droom.sleepIfUCanonh.utils.FileLogger;
import droom.sleepIfUCanonh.utils.Logger;

class TimerClickListener  implements View.OnClickListener {
    final TimerDialog dialog;

    TimerClickListener(TimerDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btnOk:
                // With zero minutes nothing is scheduled, but the dialog still closes and the
                // callback still fires.
                if (dialog.minutes != 0) {

                    AppUtils.logEvent(dialog.context, "set_timer");
                    FileLogger.getInstance().writeEvent(System.currentTimeMillis(), Constants.nullValue, "Timer add");

                    // The alarm time returned by scheduling feeds the confirmation toast.
                    long alarmTime = dialog.scheduleTimerAlarm(dialog.minutes);
                    SetAlarmActivity.showAlarmSetToast(dialog.context, alarmTime);
                }
                dialog.dismiss();
                Logger.debug("Quick Alarm Added Sending Callback");
                dialog.callback.onQuickAlarmAdded();

                break;

            case R.id.btn1Minute:
                // An addition that would pass 1439 minutes is dropped whole rather than clamped.
                // At 1400, +60 would give 1460 and is ignored, while +30 gives 1430.
                if (!dialog.wouldExceedDay(1)) {
                    dialog.minutes++;
                }
                // The text is refreshed even when the addition was rejected.
                dialog.refreshTimerText();
                break;
            case R.id.btn5Minute:
                if (!dialog.wouldExceedDay(5)) {
                    dialog.minutes+=5;
                }
                dialog.refreshTimerText();
                break;
            case R.id.btn10Minute:
                if (!dialog.wouldExceedDay(10)) {
                    dialog.minutes+=10;
                }
                dialog.refreshTimerText();
                break;

            case R.id.ibSound:

                // Only the flag and the icon change here; the flag is read when the alarm is
                // scheduled.
                dialog.shakeMode = !dialog.shakeMode;

                if (dialog.shakeMode) {
                    dialog.soundButton.setImageResource(R.drawable.ic_shake);
                } else {
                    dialog.soundButton.setImageResource(R.drawable.ic_sound);
                }

                break;

            case R.id.btn15Minute:
                if (!dialog.wouldExceedDay(15)){
                    dialog.minutes+=15;
                }

                dialog.refreshTimerText();
                break;

            case R.id.btn30Minute:
                if (!dialog.wouldExceedDay(30)) {
                    dialog.minutes+=30;
                }
                dialog.refreshTimerText();

                break;
            case R.id.btn60Minute:

                if (!dialog.wouldExceedDay(60)) {
                    dialog.minutes+=60;
                }
                dialog.refreshTimerText();
                break;

            case R.id.ibReset:
                // After a reset, a following OK schedules nothing.
                dialog.minutes = 0;
                dialog.refreshTimerText();
                break;

            default:
                break;
        }

    }
}
