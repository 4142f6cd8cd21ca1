/*
 * Dispatches every click on the alarm dismissal screen by the tapped view's id and acts on
 * DismissActivity's fields. It covers the shake mute toggle, dismissal according to the alarm's
 * turn-off mode, snooze and timed muting. It also handles a digit keypad that builds the math
 * answer, the check of that answer, and closing. Several cases share state with timers:
 * completedMuteCount, raised by GradualVolumeTimer, caps muting; vibrationRestartTimer restarts
 * vibration after a child screen opens; and each answer starts a ButtonResetTimer that later
 * resets the answer button.
 */
package droom.sleepIfUCanonh.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import droom.sleepIfUCanonh.R;
import droom.sleepIfUCanonh.utils.AlarmSettings;
import droom.sleepIfUCanonh.utils.AppUtils;
import droom.sleepIfUCanonh.utils.FileLogger;
import droom.sleepIfUCanonh.utils.Logger;

class DismissButtonListener implements View.OnClickListener {
   final DismissActivity activity;
   DismissButtonListener(DismissActivity activity) {
      this.activity = activity;
   }
   @Override
   public void onClick(View view) {
      switch (view.getId())
      {
         // The preference is saved and copied to the static muteWhileShaking before the icons are
         // redrawn from it.
         case R.id.ivShakingMute:
            AppUtils.setMuteWhileShaking(activity.appContext,true);
            DismissActivity.muteWhileShaking = true;
            // The event log needs an alarm id, so logging is skipped while no alarm is set.
            if (activity.alarm != null)
            {
               FileLogger.getInstance();
               FileLogger.writeEvent(System.currentTimeMillis(),Integer.valueOf(activity.alarm.alarmId),"DismissActivity : Mute while Shaking set to " + DismissActivity.muteWhileShaking);
            }
            activity.setShakeIconBackgrounds(DismissActivity.muteWhileShaking);
            break;
         case R.id.ivShakingRing:
            AppUtils.setMuteWhileShaking(activity.appContext,false);
            DismissActivity.muteWhileShaking = false;
            if (activity.alarm != null)
            {
               FileLogger.getInstance();
               FileLogger.writeEvent(System.currentTimeMillis(),Integer.valueOf(activity.alarm.alarmId),"DismissActivity : Mute while Shaking set to " + DismissActivity.muteWhileShaking);
            }
            activity.setShakeIconBackgrounds(DismissActivity.muteWhileShaking);
            // Choosing to ring while shaking also shows a long caution toast.
            Toast.makeText(activity,R.string.shaking_mute_caution,Toast.LENGTH_LONG).show();
            break;
         case R.id.dismiss:
         case R.id.dismissQ:
         case R.id.registeredPicture:
            // The dismiss cases read activity.alarm directly, so an alarm must be set before these
            // buttons are clicked.
            DismissActivity.isStopping = true;
            Logger.logError("@@@@@@@@@@@@@@ dismissQ");
            // Mode 1 opens the photo screen unless photoErased is set, and a null photo path falls
            // back to handleDismiss with 99. Modes 99 and 101 go straight to handleDismiss with
            // the same value. Mode 4 opens the barcode screen, and every other mode dismisses with
            // 0.
            if (activity.alarm.turnOffMode == 1 && !activity.photoErased)
            {
               Logger.logError("@@@@@@@@@@@@@@ TURN_OFF_MODE_PHOTO");
               if (activity.alarm.photoPath == null)
               {
                  FileLogger.getInstance();
                  FileLogger.writeEvent(System.currentTimeMillis(),Integer.valueOf(activity.alarm.alarmId),"DismissActivity : photo path is null");
                  activity.handleDismiss(false,99);
               }
               else
               {
                  Intent photoIntent = new Intent(activity,PhotoAlarmDismissActivity.class);
                  photoIntent.putExtra("PATH",activity.alarm.photoPath);
                  photoIntent.putExtra("TEST_FLAG",activity.alarm.testFlag);
                  photoIntent.putExtra("ALARM_ID",activity.alarm.alarmId);
                  // Any extension containing png adds IS_OLD_PIC; other extensions send no such
                  // extra.
                  if (AppUtils.getFileExtension(activity.alarm.photoPath).contains("png"))
                  {
                     photoIntent.putExtra("IS_OLD_PIC",true);
                  }
                  // These flags are set and the vibration is stopped before startActivity, so they
                  // already hold when the photo screen starts and this activity pauses.
                  PhotoAlarmDismissActivity.launchPending = true;
                  AlarmSettings.getInstance().stopVibration(activity.appContext);
                  activity.isVibratorOff = true;
                  activity.skipPauseDismiss = true;
                  DismissActivity.isTaskServiceRunning = true;
                  activity.startActivity(photoIntent);
                  // The vibration restart timer is optional; it starts only once the photo screen has
                  // been launched.
                  if (activity.vibrationRestartTimer != null)
                  {
                     activity.vibrationRestartTimer.start();
                  }
               }
            }
            else if (activity.alarm.turnOffMode == 99)
            {
               activity.handleDismiss(false,99);
            }
            else if (activity.alarm.turnOffMode == 101)
            {
               activity.handleDismiss(false,101);
            }
            else if (activity.alarm.turnOffMode == 4)// barcode
            {
               Logger.logError("code:" + activity.alarm.photoPath);
               // The expected code is carried in the alarm's photoPath field. Unlike the photo
               // branch, this branch sets neither launchPending nor isTaskServiceRunning.
               Intent barcodeIntent = new Intent(activity,BarcodeDismissActivity.class);
               barcodeIntent.putExtra("code",activity.alarm.photoPath);
               AlarmSettings.getInstance().stopVibration(activity.appContext);
               activity.skipPauseDismiss = true;
               activity.isVibratorOff = true;
               activity.startActivity(barcodeIntent);
               if (activity.vibrationRestartTimer != null)
               {
                  activity.vibrationRestartTimer.start();
               }
            }
            else
            {
               Logger.logError("##### dismiss button clicked : TURN OFF MODE");
               activity.handleDismiss(false,0);
            }
            break;
         case R.id.snooze:
         case R.id.snoozeQ:
         case R.id.btnSnooze:
            // In preview, the snooze buttons end the alarm instead of snoozing it.
            if (DismissActivity.isPreview)
            {
               activity.dismissAlarm(false);
            }
            else
            {
               DismissActivity.isStopping = true;
               activity.snoozeAlarm();
            }
            break;
         case R.id.mute:
         case R.id.btnMuteCount:
            // completedMuteCount is incremented each time GradualVolumeTimer finishes; after three mute
            // periods the mute buttons are hidden instead of muting again.
            if (activity.completedMuteCount < 3)
            {
               // These buttons pass pauseDuration with the last flag false; ibMute below passes
               // muteDuration with it true.
               activity.startMuteCountdown(activity.pauseDuration,false,false);
            }
            else
            {
               activity.muteCountButton.setVisibility(View.GONE);
               activity.muteButton.setVisibility(View.GONE);
            }
            break;
         case R.id.ibMute:
            if (activity.completedMuteCount < 3)
            {
               activity.startMuteCountdown(activity.muteDuration,false,true);
            }
            else
            {
               // Only the math screen's mute button is hidden here.
               activity.mathMuteButton.setVisibility(View.GONE);
            }
            break;
         case R.id.btn1:
            // Each digit key appends its digit as text and shows the field, so the answer has no
            // length limit here.
            activity.answerText.setVisibility(View.VISIBLE);
            activity.answerText.setText(activity.answerText.getText().toString() + "1");
            break;
         case R.id.btn2:
            activity.answerText.setVisibility(View.VISIBLE);
            activity.answerText.setText(activity.answerText.getText().toString() + "2");
            break;
         case R.id.btn3:
            activity.answerText.setVisibility(View.VISIBLE);
            activity.answerText.setText(activity.answerText.getText().toString() + "3");
            break;
         case R.id.btn4:
            activity.answerText.setVisibility(View.VISIBLE);
            activity.answerText.setText(activity.answerText.getText().toString() + "4");
            break;
         case R.id.btn5:
            activity.answerText.setVisibility(View.VISIBLE);
            activity.answerText.setText(activity.answerText.getText().toString() + "5");
            break;
         case R.id.ibDelete:
            String str = activity.answerText.getText().toString();
            // This removes the last character. With one character left, or an empty field, it
            // clears and hides the field: 42 becomes 4, then empty.
            if (str.length() > 1)
            {
               activity.answerText.setText(str.substring(0,str.length() - 1));
            }
            else
            {
               activity.answerText.setText(null);
               activity.answerText.setVisibility(View.INVISIBLE);
            }
            break;
         case R.id.btn6:
            activity.answerText.setVisibility(View.VISIBLE);
            activity.answerText.setText(activity.answerText.getText().toString() + "6");
            break;
         case R.id.btn7:
            activity.answerText.setVisibility(View.VISIBLE);
            activity.answerText.setText(activity.answerText.getText().toString() + "7");
            break;
         case R.id.btn8:
            activity.answerText.setVisibility(View.VISIBLE);
            activity.answerText.setText(activity.answerText.getText().toString() + "8");
            break;
         case R.id.btn9:
            activity.answerText.setVisibility(View.VISIBLE);
            activity.answerText.setText(activity.answerText.getText().toString() + "9");
            break;
         case R.id.btn0:
            activity.answerText.setVisibility(View.VISIBLE);
            activity.answerText.setText(activity.answerText.getText().toString() + "0");
            break;
         case R.id.ibAnswer:
            // user answered the problem correctly
            if (activity.answerText.getText().toString().trim().equals(activity.mathProblems.getAnswer().trim()))
            {
               // The check is a trimmed string comparison, not a numeric one: 12 with surrounding
               // spaces matches 12, but 012 does not. mathProblemIndex counts correct answers, so
               // with three problems the third correct answer makes it 3 and dismisses the alarm.
               activity.mathProblemIndex++;
               if (activity.alarm != null)
               {
                  FileLogger.getInstance();
                  FileLogger.writeEvent(System.currentTimeMillis(),Integer.valueOf(activity.alarm.alarmId),"DismissActivity : MathProblem correctly solved: " + activity.mathProblemIndex + "/" + activity.mathProblems.getProblemCount());
               }
               if (activity.mathProblemIndex == activity.mathProblems.getProblemCount())
               {
                  if (activity.alarm!=null)
                  {
                     FileLogger.getInstance();
                     FileLogger.writeEvent(System.currentTimeMillis(),Integer.valueOf(activity.alarm.alarmId),"DismissActivity : MathProblem all solved");
                  }
                  // all problems are solved, dismiss alarm
                  activity.handleDismiss(false,0);
               }
               else
               {
                  // last problem was answered correctly, generate next problem
                  synchronized (this)
                  {
                     activity.mathProblems.generate();
                     activity.mathProblemText.setText(activity.mathProblems.getProblem());
                     if (activity.alarm != null)
                     {
                        FileLogger.getInstance();
                        // The new problem is logged as number mathProblemIndex + 1, because the
                        // index counts the problems already solved.
                        FileLogger.writeEvent(System.currentTimeMillis(),Integer.valueOf(activity.alarm.alarmId),"DismissActivity : MathProblem " + (activity.mathProblemIndex + 1) + ": " + activity.mathProblems.getProblem());
                     }
                  }
                  // A green circle marks the correct answer, the progress moves to the solved
                  // count and the field is cleared for the next problem.
                  activity.answerButton.setBackgroundResource(R.drawable.ui_button_green);
                  activity.answerButton.setImageResource(R.drawable.ic_circle);
                  activity.answerButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
                  activity.answerButton.setPadding(activity.mathPadding,activity.mathPadding,activity.mathPadding,activity.mathPadding);
                  activity.answerProgressBar.setProgress(activity.mathProblemIndex);
                  activity.answerText.setText("");
               }
            }
            else
            {
               if (activity.alarm != null)
               {
                  FileLogger.getInstance();
                  FileLogger.writeEvent(System.currentTimeMillis(),Integer.valueOf(activity.alarm.alarmId),"DismissActivity : MathProblem " + activity.mathProblems.getProblem() + " incorrectly solved : answer is " + activity.mathProblems.getAnswer() + ", user answered " + activity.answerText.getText().toString().trim());
               }
               // user answered the problem incorrectly
               activity.answerButton.setBackgroundResource(R.drawable.ui_button_red);
               // A wrong answer stays in the field; only the button changes, to red with a cross.
               activity.answerButton.setImageResource(R.drawable.ic_cross);
               activity.answerButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
               activity.answerButton.setPadding(activity.mathPadding,activity.mathPadding,activity.mathPadding,activity.mathPadding);
            }
            // This runs after every answer, right or wrong, including the final correct one that
            // already called handleDismiss. While fewer than three mute periods have finished and
            // the alarm is repeating, it restarts the mute countdown.
            if (activity.completedMuteCount < 3 && AlarmSettings.getInstance().isRepeating())
            {
               activity.startMuteCountdown(activity.muteDuration,false,true);
            }
            // Any pending reset is cancelled first, so only the latest answer's timer restores the
            // neutral button, 2000 ms after that answer.
            if (activity.answerResetTimer != null)
            {
               activity.answerResetTimer.cancel();
            }
            activity.answerResetTimer = new ButtonResetTimer(this,2000,1000).start();
            break;
         case R.id.ivClose:
            // Close ends the alarm and returns at once.
            activity.dismissAlarm(false);
            return;
      }
   }
}
