/*
 * Opens the chosen cookie once CookieClickListener's delay ends. It hides and disables the tapped
 * cookie and the main cookie, then detaches the main cookie from its parent. It then shows the
 * opened-cookie layout on top, slides its left and right halves apart and asks the activity to
 * display the fortune.
 */
package droom.sleepIfUCanonh.activity;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import droom.sleepIfUCanonh.R;

class CookieRevealRunnable implements Runnable {
   final CookieClickListener parent;
   final View cookieView;
   CookieRevealRunnable(CookieClickListener parent,View cookieView) {
      this.parent = parent;
      this.cookieView = cookieView;
   }
   @Override
   public void run() {
      cookieView.setVisibility(View.GONE);
      cookieView.setClickable(false);

      this.parent.cookie.setVisibility(View.VISIBLE);
      this.parent.cookie.setClickable(false);

      ImageView mainCookie = this.parent.cookie;
      mainCookie.setVisibility(View.GONE);
      mainCookie.setClickable(false);
      // The next step detaches the main cookie, so this runnable must run only while that cookie
      // is still attached to a ViewGroup.
      mainCookie.setOnClickListener(null);
      ((ViewGroup)mainCookie.getParent()).removeView(mainCookie);

      this.parent.cookieLayout.setVisibility(View.VISIBLE);
      this.parent.cookieLayout.bringToFront();

      for (int j = 0; j < this.parent.cookieLayout.getChildCount(); j++)
      {
         final View child = this.parent.cookieLayout.getChildAt(j);
         if (child instanceof ImageView)
         {
            if (child.getId() == R.id.imageview_cookie_left)
            {
               // Each half moves by half the label width less 15 px, using integer division: a 200
               // px label gives -85 for the left half and +85 for the right.
               TranslateAnimation slideAnimation = new TranslateAnimation(
                     0, 15 - this.parent.label.getWidth() / 2,
                     0, 0);
               slideAnimation.setDuration(500);
               slideAnimation.setFillAfter(true);
               child.startAnimation(slideAnimation);

            } else if (child.getId() == R.id.imageview_cookie_right)
            {
               TranslateAnimation slideAnimation = new TranslateAnimation(
                     0, this.parent.label.getWidth() / 2 - 15,
                     0, 0);
               slideAnimation.setDuration(500);
               slideAnimation.setFillAfter(true);
               child.startAnimation(slideAnimation);

            }
         }
      }
      // This is called right after the slides start, not when they end.
      this.parent.activity.displayFortune();
   }
}
