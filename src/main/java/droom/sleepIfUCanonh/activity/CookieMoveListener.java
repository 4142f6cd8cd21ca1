/*
 * Handles a cookie tap by sliding the tapped cookie by an offset measured from the container's
 * center, rather than panning it to the main cookie. It hides the other cookies and runs a 500 ms
 * translate animation. 500 ms later it posts CookieTimeoutRunnable, which uses this listener's
 * cookie, layout, label and activity fields to swap in the opened cookie.
 */
package droom.sleepIfUCanonh.activity;

import android.os.Handler;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import droom.sleepIfUCanonh.R;

class CookieMoveListener implements View.OnClickListener {
   final FortuneActivity activity;
   final ImageView[] cookies;
   final RelativeLayout container;
   final ImageView cookie;
   final LinearLayout layout;
   final TextView label;

   CookieMoveListener(FortuneActivity activity,ImageView[] cookies,RelativeLayout container,ImageView cookie,LinearLayout layout,TextView label) {
      this.activity = activity;
      this.cookies = cookies;
      this.container = container;
      this.cookie = cookie;
      this.layout = layout;
      this.label = label;
   }
   @Override
   public void onClick(final View view) {
      for (int i = 0; i < cookies.length; i++)
      {
         if (cookies[i] != null && cookies[i].getId() != view.getId())
         {
            cookies[i].setClickable(false);
            cookies[i].setVisibility(View.INVISIBLE);
         }
      }
      float fromX = 0;
      float fromY = 0;
      float toX = 0;
      float toY = 0;

      // set the target offset of the clicked cookie relative to the center of the container
      float centerX = container.getLeft() + (container.getWidth() / 2);
      float centerY = container.getTop() + (container.getHeight() / 2);
      // The offset depends on which of the four cookie ids was tapped; any other id leaves every
      // offset at 0, so the view does not move. The halves use integer division: with container
      // left 0 and width 1000, centerX is 500, so a 200 px cookie one gets toX 500 - 100 = 400 and
      // cookie two gets 100 - 500 = -400.
      if (view.getId() == R.id.imageview_cookie_one)
      {
         toX = centerX - (view.getWidth()/2);
         toY = centerY - (view.getHeight()/2);
      }
      else if (view.getId() == R.id.imageview_cookie_two)
      {
         toX = (view.getWidth()/2) - centerX;
         toY = centerY - (view.getHeight()/2);
      }
      else if (view.getId() == R.id.imageview_cookie_three)
      {
         toX = centerX - (view.getWidth()/2);
         toY = (view.getHeight()/2) - centerY;
      }
      else if (view.getId() == R.id.imageview_cookie_four)
      {
         toX = (view.getWidth()/2) - centerX;
         toY = (view.getHeight()/2) - centerY;
      }
      TranslateAnimation moveAnimation = new TranslateAnimation(fromX,toX,fromY,toY);
      moveAnimation.setDuration(500);
      // fillAfter keeps the cookie drawn at its end offset, but its layout position does not
      // change.
      moveAnimation.setFillAfter(true);

      // Clicks are turned off before the animation starts, so taps during the slide do nothing.
      view.setClickable(false);
      view.setOnClickListener(null);
      view.startAnimation(moveAnimation);
      new Handler().postDelayed(new CookieTimeoutRunnable(this,view),500);
   }
}
