/*
 * Runnable that makes the stored fortune label visible when it runs and changes nothing else.
 */
package droom.sleepIfUCanonh.activity;

import android.view.View;
import android.widget.TextView;

class ShowTextRunnable implements Runnable {
   final FortuneActivity activity;
   final TextView label;
   ShowTextRunnable(FortuneActivity activity, TextView label) {
      this.activity = activity;
      this.label = label;
   }
   @Override
   public void run() {
      label.setVisibility(View.VISIBLE);
   }
}
