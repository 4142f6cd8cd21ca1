/*
 * Countdown timer with no per-tick work. When it finishes, it restarts alarm vibration only if the
 * static alarmStopped flag is set and the activity's alarm exists with vibration on.
 * DismissButtonListener starts it after opening the photo or barcode screen.
 */
package droom.sleepIfUCanonh.activity;

import android.os.CountDownTimer;

import droom.sleepIfUCanonh.utils.AlarmSettings;

class VibrationRestartTimer extends CountDownTimer {
   final DismissActivity activity;
   VibrationRestartTimer(DismissActivity activity,long millisInFuture,long countDownInterval) {
      super(millisInFuture,countDownInterval);
      this.activity = activity;

   }
   @Override
   public void onFinish() {
      if (DismissActivity.alarmStopped && activity.alarm != null && activity.alarm.vibrate)
      {
         AlarmSettings.getInstance().startVibration(activity.appContext);
      }
   }
   @Override
   public void onTick(long millisUntilFinished) {
   }
}
