package droom.sleepIfUCanonh.activity;

import android.view.View;

/**
 * Closes the fortune screen on any click.
 */
class FortuneCloseListener implements View.OnClickListener {
   final FortuneActivity activity;
   FortuneCloseListener(FortuneActivity activity2) {
      activity = activity2;
   }
   @Override
   public void onClick(View paramView) {
      activity.finish();
   }
}
