/*
 * Drives one mute period on the alarm screen. Each tick shows the remaining seconds on the
 * progress bar or the mute-count button and clears the paused flag. In the last 3 s it drops the
 * alarm stream to a low volume instead. When it finishes with alarmStopped set, it clears the
 * pause and repeat flags, restarts vibration if enabled, resets the controls and adds one to
 * completedMuteCount.
 */
package droom.sleepIfUCanonh.activity;

import android.media.AudioManager;
import android.os.CountDownTimer;
import android.view.View;

import droom.sleepIfUCanonh.utils.AlarmSettings;
import droom.sleepIfUCanonh.utils.AppUtils;
import droom.sleepIfUCanonh.utils.Logger;

class GradualVolumeTimer extends CountDownTimer {
   final DismissActivity activity;
   final boolean useSeekBar;
   final boolean useAltLabel;
   GradualVolumeTimer(DismissActivity activity,long millisInFuture,long countDownInterval,boolean useSeekBar,boolean useAltLabel) {
      super(millisInFuture,countDownInterval);
      this.activity = activity;
      this.useSeekBar = useSeekBar;
      this.useAltLabel = useAltLabel;
   }
   @Override
   public void onFinish() {
      if (DismissActivity.alarmStopped){
         Logger.logError("mCountDownTimer is finished");
         AlarmSettings.getInstance().setPaused(false);
         AlarmSettings.getInstance().setRepeating(false);
         if (activity.alarm != null && activity.alarm.vibrate)
         {
            AlarmSettings.getInstance().startVibration(activity.appContext);
         }
         if (this.useSeekBar)
         {
            activity.timeProgressBar.setProgress(0);
         }
         else if (!this.useAltLabel)
         {
            if (activity.muteCountButton != null || activity.muteButton != null)
            {
               activity.muteCountButton.setVisibility(View.GONE);
               activity.muteButton.setVisibility(View.VISIBLE);
            }
         }
         // DismissButtonListener stops offering mute once this count reaches 3.
         activity.completedMuteCount++;
      }
   }
   @Override
   public void onTick(long millisUntilFinished) {
      int get_StreamType = activity.getAlarmStreamType();
      // within the last 3 seconds, set the volume low before it increases again
      if (3000L >= millisUntilFinished)
      {
         if (get_StreamType == AudioManager.STREAM_MUSIC)
         {
            // Music streams get level 2 passed through getScaledVolume; other streams are set to 2
            // as is.
            activity.audioManager.setStreamVolume(get_StreamType,AppUtils.getScaledVolume(activity.appContext,2,2),AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
         }
         else
         {
            activity.audioManager.setStreamVolume(get_StreamType,2,AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
         }
         Logger.logError("GRADUALLY_INCREASE_BUFFER set vol to 2");

      }
      else
      {
         if (this.useSeekBar)
         {
            // The shown value runs two seconds behind the real time: 10500 ms left gives (10500 -
            // 2000) / 1000 = 8, and the value reaches 1 at 3999 ms, just before the volume branch
            // takes over.
            activity.timeProgressBar.setProgress(((int) millisUntilFinished - 2000) / 1000);
         }
         else
         {
            activity.muteCountButton.setText(String.valueOf(((int) millisUntilFinished - 2000) / 1000));
         }
         AlarmSettings.getInstance().setPaused(false);
      }
   }
}
