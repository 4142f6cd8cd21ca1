package droom.sleepIfUCanonh.activity;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import droom.sleepIfUCanonh.R;

/**
 * Runs after the move: removes the moved cookie and the main cookie, then opens the split-cookie
 * layout and shows the fortune.
 */
class CookieTimeoutRunnable implements Runnable {
   final CookieMoveListener parent;
   final View cookieView;
   CookieTimeoutRunnable(CookieMoveListener parent2,View cookieView2) {
      this.parent = parent2;
      this.cookieView = cookieView2;
   }
   @Override
   public void run() {
      Log.e("debug","timeout. set to invisible");
      // The moved view is removed from its parent, so this runnable can run only once per view.
      cookieView.setVisibility(View.INVISIBLE);
      // remove child from the parent
      ((ViewGroup)cookieView.getParent()).removeView(cookieView);

      // set the main cookie to visible
      parent.cookie.setVisibility(View.VISIBLE);
      // remove the main cookie from the parent, and hide it
      View localImageView = parent.cookie;
      localImageView.setVisibility(View.GONE);
      localImageView.setClickable(false);
      localImageView.setOnClickListener(null);
      ((ViewGroup)localImageView.getParent()).removeView(localImageView);

      // Brought to the front so the halves draw over the remaining views.
      parent.layout.setVisibility(View.VISIBLE);
      parent.layout.bringToFront();

      for (int j = 0; j < parent.layout.getChildCount(); j++)
      {
         final View localChildren = parent.layout.getChildAt(j);
         if (localChildren instanceof ImageView)
         {
            if (localChildren.getId() == R.id.imageview_cookie_left)
            {
               // Same split as CookieRevealRunnable: each half moves by half the label width less
               // 15 px, in opposite directions.
               TranslateAnimation localTranslateAnimation = new TranslateAnimation(
                     0,15-parent.label.getWidth()/2,
                     0,0);
               localTranslateAnimation.setDuration(500);
               localTranslateAnimation.setFillAfter(true);
               localChildren.startAnimation(localTranslateAnimation);

            } else if (localChildren.getId() == R.id.imageview_cookie_right)
            {
               TranslateAnimation localTranslateAnimation = new TranslateAnimation(
                     0,parent.label.getWidth()/2-15,
                     0, 0);
               localTranslateAnimation.setDuration(500);
               localTranslateAnimation.setFillAfter(true);
               localChildren.startAnimation(localTranslateAnimation);
            }
         }
      }
      // The fortune is requested while the halves are still animating.
      parent.activity.displayFortune();
   }
}
