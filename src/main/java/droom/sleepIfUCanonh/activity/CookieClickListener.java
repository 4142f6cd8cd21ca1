package droom.sleepIfUCanonh.activity;

import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Click handler for one fortune cookie: pans it, hides the others and reveals the fortune after
 * 500 ms.
 */
class CookieClickListener implements View.OnClickListener {
   final FortuneActivity activity;
   final int index;
   final ImageView cookie;
   final ImageView[] cookies;
   final LinearLayout cookieLayout;
   final TextView label;

   CookieClickListener(FortuneActivity activity2,int index2,ImageView cookie2,ImageView[] cookies2,LinearLayout cookieLayout2,TextView label2) {
      activity = activity2;
      index = index2;
      cookie = cookie2;
      cookies = cookies2;
      cookieLayout = cookieLayout2;
      label = label2;
   }
   @Override
   public void onClick(View paramView) {
      Log.e("debug","sdk version: " + index);
      // A second tap on this cookie before the reveal must not start another one.
      paramView.setOnClickListener(null);
      // The pan lasts 500 ms, matching the delay before the reveal runs.
      activity.animateDiagonalPan(paramView,cookie.getLeft(),cookie.getTop(),500);

      // Other cookies are identified by view id and hidden; null slots in the array are skipped.
      for (int i = 0; i < cookies.length; i++)
      {
         if (cookies[i] != null && cookies[i].getId() != paramView.getId())
         {
            cookies[i].setClickable(false);
            cookies[i].setVisibility(View.INVISIBLE);
         }
      }
      // The Handler is created on the click's thread, so the reveal runs there after the pan.
      new Handler().postDelayed(new CookieRevealRunnable(this,paramView),500);
   }
}
