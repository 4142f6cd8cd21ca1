/*
 * Handles a tap on one of the fortune cookies. It blocks repeat taps on the tapped view, pans that
 * view toward the main cookie's left and top position, and hides and disables every other cookie.
 * After 500 ms it hands off to CookieRevealRunnable, which reads this listener's fields to open
 * the cookie.
 */
package droom.sleepIfUCanonh.activity;

import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

class CookieClickListener implements View.OnClickListener {
   final FortuneActivity activity;
   final int sdkVersion;
   final ImageView cookie;
   final ImageView[] cookies;
   final LinearLayout cookieLayout;
   final TextView label;

   CookieClickListener(FortuneActivity activity,int sdkVersion,ImageView cookie,ImageView[] cookies,LinearLayout cookieLayout,TextView label) {
      this.activity = activity;
      this.sdkVersion = sdkVersion;
      this.cookie = cookie;
      this.cookies = cookies;
      this.cookieLayout = cookieLayout;
      this.label = label;
   }
   @Override
   public void onClick(View view) {
      Log.e("debug","sdk version: " + sdkVersion);
      // A second tap on this cookie before the reveal must not start another one.
      view.setOnClickListener(null);
      activity.animateDiagonalPan(view,cookie.getLeft(),cookie.getTop(),500);

      for (int i = 0; i < cookies.length; i++)
      {
         // Null slots are skipped, and the tapped view is matched by id, so it alone stays
         // visible.
         if (cookies[i] != null && cookies[i].getId() != view.getId())
         {
            cookies[i].setClickable(false);
            cookies[i].setVisibility(View.INVISIBLE);
         }
      }
      // The 500 ms delay is the same value passed as the pan duration above.
      new Handler().postDelayed(new CookieRevealRunnable(this,view),500);
   }
}
