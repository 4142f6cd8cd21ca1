package droom.sleepIfUCanonh.activity;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import droom.sleepIfUCanonh.R;

/**
 * Replaces the picked cookie with the split cookie halves and shows the fortune.
 */
class CookieRevealRunnable implements Runnable {
   final CookieClickListener parent;
   final View cookieView;
   CookieRevealRunnable(CookieClickListener parent2,View cookieView2) {
      this.parent = parent2;
      this.cookieView = cookieView2;
   }
   @Override
   public void run() {
      // The clicked view and the main cookie are both hidden and made unclickable so a second tap
      // cannot start another reveal.
      cookieView.setVisibility(View.GONE);
      cookieView.setClickable(false);

      this.parent.cookie.setVisibility(View.VISIBLE);
      this.parent.cookie.setClickable(false);

      // The main cookie is removed from its parent; after this getParent() returns null for it.
      ImageView localImageView = this.parent.cookie;
      localImageView.setVisibility(View.GONE);
      localImageView.setClickable(false);
      localImageView.setOnClickListener(null);
      ((ViewGroup)localImageView.getParent()).removeView(localImageView);

      // Brought to the front so the halves draw over the remaining views.
      this.parent.cookieLayout.setVisibility(View.VISIBLE);
      this.parent.cookieLayout.bringToFront();

      for (int j = 0; j < this.parent.cookieLayout.getChildCount(); j++)
      {
         final View localChildren = this.parent.cookieLayout.getChildAt(j);
         if (localChildren instanceof ImageView)
         {
            if (localChildren.getId() == R.id.imageview_cookie_left)
            {
               // Halves slide apart by half the label width less 15 px; with a 200 px label the
               // left half moves -85 and the right +85. fillAfter keeps them open.
               TranslateAnimation localTranslateAnimation = new TranslateAnimation(
                     0, 15 - this.parent.label.getWidth() / 2,
                     0, 0);
               localTranslateAnimation.setDuration(500);
               localTranslateAnimation.setFillAfter(true);
               localChildren.startAnimation(localTranslateAnimation);

            } else if (localChildren.getId() == R.id.imageview_cookie_right)
            {
               TranslateAnimation localTranslateAnimation = new TranslateAnimation(
                     0, this.parent.label.getWidth() / 2 - 15,
                     0, 0);
               localTranslateAnimation.setDuration(500);
               localTranslateAnimation.setFillAfter(true);
               localChildren.startAnimation(localTranslateAnimation);

            }
         }
      }
      // Called as the halves start moving, not after their 500 ms slide.
      this.parent.activity.displayFortune();
   }
}
