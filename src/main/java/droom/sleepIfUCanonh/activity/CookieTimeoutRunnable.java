/*
 * Completes the slide started by CookieMoveListener. It hides the tapped cookie and removes it
 * from its parent, then hides and removes the main cookie. It then shows and raises the
 * opened-cookie layout, slides its two halves apart by the label width and asks the activity to
 * display the fortune.
 */
package droom.sleepIfUCanonh.activity;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import droom.sleepIfUCanonh.R;

class CookieTimeoutRunnable implements Runnable {
   final CookieMoveListener parent;
   final View cookieView;
   CookieTimeoutRunnable(CookieMoveListener parent,View cookieView) {
      this.parent = parent;
      this.cookieView = cookieView;
   }
   @Override
   public void run() {
      Log.e("debug","timeout. set to invisible");
      // Both views are detached below, so this must run once per tap, while each view still has a
      // ViewGroup parent.
      cookieView.setVisibility(View.INVISIBLE);
      // remove child from the parent
      ((ViewGroup)cookieView.getParent()).removeView(cookieView);

      // set the main cookie to visible
      parent.cookie.setVisibility(View.VISIBLE);
      // remove the main cookie from the parent, and hide it
      View mainCookie = parent.cookie;
      mainCookie.setVisibility(View.GONE);
      mainCookie.setClickable(false);
      mainCookie.setOnClickListener(null);
      ((ViewGroup)mainCookie.getParent()).removeView(mainCookie);

      // bringToFront puts the opened cookie above its siblings in drawing order.
      parent.layout.setVisibility(View.VISIBLE);
      parent.layout.bringToFront();

      for (int j = 0; j < parent.layout.getChildCount(); j++)
      {
         final View child = parent.layout.getChildAt(j);
         if (child instanceof ImageView)
         {
            if (child.getId() == R.id.imageview_cookie_left)
            {
               // A 300 px label gives 15 - 150 = -135 for the left half and +135 for the right.
               TranslateAnimation slideAnimation = new TranslateAnimation(
                     0,15-parent.label.getWidth()/2,
                     0,0);
               slideAnimation.setDuration(500);
               slideAnimation.setFillAfter(true);
               child.startAnimation(slideAnimation);

            } else if (child.getId() == R.id.imageview_cookie_right)
            {
               TranslateAnimation slideAnimation = new TranslateAnimation(
                     0,parent.label.getWidth()/2-15,
                     0, 0);
               slideAnimation.setDuration(500);
               slideAnimation.setFillAfter(true);
               child.startAnimation(slideAnimation);
            }
         }
      }
      // The fortune is requested while the half slides are still running.
      parent.activity.displayFortune();
   }
}
