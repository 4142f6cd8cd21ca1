/*
 * Countdown timer that does its only work when it finishes: it puts the math answer button back to
 * its neutral theme look, undoing the green or red result style that DismissButtonListener
 * applied. It reaches the activity through the listener that owns it.
 */
package droom.sleepIfUCanonh.activity;

import android.os.CountDownTimer;
import android.widget.ImageView;

import droom.sleepIfUCanonh.R;
import droom.sleepIfUCanonh.utils.AppUtils;

class ButtonResetTimer extends CountDownTimer {
   final DismissButtonListener owner;
   ButtonResetTimer(DismissButtonListener owner,long millisInFuture,long countDownInterval) {
      super(millisInFuture,countDownInterval);
      this.owner = owner;
   }
   @Override
   public void onFinish() {
      // Any exception from these view updates is printed and swallowed, so it never leaves the
      // timer callback.
      try
      {
         this.owner.activity.answerButton.setBackgroundResource(AppUtils.getThemeButtonResource(this.owner.activity.themeIndex));
         this.owner.activity.answerButton.setImageResource(R.drawable.ic_check);
         this.owner.activity.answerButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
         this.owner.activity.answerButton.setPadding(this.owner.activity.mathPadding,this.owner.activity.mathPadding,this.owner.activity.mathPadding,this.owner.activity.mathPadding);
      }
      catch (Exception ex)
      {
         ex.printStackTrace();
      }
   }
   @Override
   public void onTick(long millisUntilFinished) {
   }
}
