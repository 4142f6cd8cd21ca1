/*
 * Countdown whose ticks do nothing. When the time set by its creator runs out, it finishes all app
 * activities through AppUtils, using the context of the dialog held by the given
 * CloseDialogClickListener. Any exception from that call is printed and not rethrown.
 */
package droom.sleepIfUCanonh.activity;

import android.os.CountDownTimer;

import droom.sleepIfUCanonh.utils.AppUtils;

class DismissTimer extends CountDownTimer {
    final CloseDialogClickListener closeListener;

    DismissTimer(CloseDialogClickListener closeListener, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.closeListener = closeListener;
    }

    @Override
    public void onTick(long millisUntilFinished) {
    }

    @Override
    public void onFinish() {
        try {
            AppUtils.finishAllActivities(closeListener.dialog.context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
