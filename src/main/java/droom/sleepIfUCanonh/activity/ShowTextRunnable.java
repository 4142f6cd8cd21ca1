package droom.sleepIfUCanonh.activity;

import android.view.View;
import android.widget.TextView;

/**
 * Only makes the label visible; any delay comes from whoever posts it.
 */
class ShowTextRunnable implements Runnable {
   final FortuneActivity activity;
   final TextView label;
   ShowTextRunnable(FortuneActivity activity2,TextView label2) {
      this.activity = activity2;
      this.label = label2;
   }
   @Override
   public void run() {
      label.setVisibility(View.VISIBLE);
   }
}
