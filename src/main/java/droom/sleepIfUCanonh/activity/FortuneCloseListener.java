/*
 * Click listener that closes the fortune screen by finishing the FortuneActivity it holds.
 */
package droom.sleepIfUCanonh.activity;

import android.view.View;

class FortuneCloseListener implements View.OnClickListener {
   final FortuneActivity activity;
   FortuneCloseListener(FortuneActivity activity) {
      this.activity = activity;
   }
   @Override
   public void onClick(View view) {
      activity.finish();
   }
}
