/*
 * Shows a dimmed full-screen overlay of cookie images. Each cookie gets a click listener, chosen
 * by API level, that receives the cookie views, a hidden cookie view, the wrapper layout and the
 * fortune text view. displayFortune picks a random fortune string resource for the locale, shows
 * it, and posts a runnable half a second later. animateDiagonalPan moves a view to given parent
 * coordinates with translation animators, and the close button gets its own listener with the
 * theme's icon background.
 */
package droom.sleepIfUCanonh.activity;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import droom.sleepIfUCanonh.R;
import droom.sleepIfUCanonh.utils.AppUtils;
import droom.sleepIfUCanonh.utils.AutoResizeTextView;
import droom.sleepIfUCanonh.utils.Logger;

import java.util.Locale;
import java.util.Random;

public class FortuneActivity extends Activity {
    Animation zoomInAnimation;
    Animation fadeOutAnimation;
    Animation rotateAnimation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fortune);

        // The dim amount is set on the window attributes so that FLAG_DIM_BEHIND dims at half
        // strength.
        getWindow().getAttributes().dimAmount = 0.5f;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        int sdkVersion = Build.VERSION.SDK_INT;

        RelativeLayout cookiesLayout = findViewById(R.id.rlCookies);
        LinearLayout cookieWrapperLayout = findViewById(R.id.cookie_wrapper_layout);
        ImageView hiddencookieView = findViewById(R.id.imageview_cookie_hidden);
        AutoResizeTextView fortuneTextView = findViewById(R.id.textview_fortune_auto);
        // Sized to every child of the cookie layout, so slot i matches child i. Slots for the
        // hidden cookie, the close overlay and non-image children stay null and are skipped when
        // listeners are attached.
        ImageView[] cookieViews = new ImageView[cookiesLayout.getChildCount()];
        ImageView closeOverlay = findViewById(R.id.imageview_closeOverlay);

        // Same id as closeOverlay, so both variables refer to the one close view.
        ImageView closeOverlayButton = findViewById(R.id.imageview_closeOverlay);
        int themeIndex = AppUtils.getThemeIndex(getApplicationContext());
        closeOverlayButton.setBackgroundResource(AppUtils.getIconBackground(themeIndex));

        zoomInAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoom_in);
        fadeOutAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out);
        rotateAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate);
        rotateAnimation.setDuration(500);

        closeOverlayButton.setOnClickListener(new FortuneCloseListener(this));

        //if HC or higher
        if (sdkVersion > 10) {
            for (int i = 0; i < cookiesLayout.getChildCount(); i++) {
                View item = cookiesLayout.getChildAt(i);
                if (item instanceof ImageView && item.getId() != hiddencookieView.getId() && item.getId() != closeOverlay.getId()) {
                    item.setVisibility(View.VISIBLE);
                    cookieViews[i] = (ImageView) item;
                } else {
                    cookieViews[i] = null;
                }
            }
            for (int i = 0; i < cookieViews.length; i++) {
                if (cookieViews[i] != null) {
                    cookieViews[i].setOnClickListener(new CookieClickListener(this,sdkVersion,hiddencookieView,cookieViews,cookieWrapperLayout,fortuneTextView));
                }
            }
        } else {
            //else, < HC version
            for (int i = 0; i < cookiesLayout.getChildCount(); i++) {
                View item = cookiesLayout.getChildAt(i);
                if (item instanceof ImageView && item.getId() != hiddencookieView.getId() && item.getId() != closeOverlay.getId()) {
                    item.setVisibility(View.VISIBLE);
                    cookieViews[i] = (ImageView) item;
                } else {
                    cookieViews[i] = null;
                }
            }
            for (int i = 0; i < cookieViews.length; i++) {
                if (cookieViews[i] != null) {
                    cookieViews[i].setOnClickListener(new CookieMoveListener(this,cookieViews,cookiesLayout,hiddencookieView,cookieWrapperLayout,fortuneTextView));
                }
            }
        }

    }

    /**
     * A Korean default locale draws from 1..122 and others from 1..837. Each name, such as
     * fortune_en_37, must exist as a string resource, because the id from getIdentifier goes
     * straight to getString.
     */
    public void displayFortune() {
        Log.e("debug", "Enter displayfortune, default locale:" + Locale.getDefault().toString());

        TextView fortuneTextView = findViewById(R.id.textview_fortune_auto);

        String randomRawString = "";
        if (Locale.getDefault().toString().equals("ko_KR")) {
            int random = new Random().nextInt(122) + 1;
            randomRawString = "fortune_ko_" + random;
        } else {
            int random = new Random().nextInt(837) + 1;
            randomRawString = "fortune_en_" + random;
        }

        String packageName = this.getPackageName();
        int resID = this.getResources().getIdentifier(randomRawString, "string", packageName);
        String randomString = getResources().getString(resID);

        fortuneTextView.setTextColor(getResources().getColor(R.color.black));
        fortuneTextView.setText(randomString);

        // The Handler binds to the calling thread's looper, so this must run on a looper thread
        // such as the UI thread; the runnable fires 500 ms later.
        Handler handler = new Handler();
        handler.postDelayed(new ShowTextRunnable(this,fortuneTextView), 500);
    }

    /**
     * left and top are targets in the parent's coordinates, and subtracting the layout position
     * gives the translation: a view laid out at x 100 and sent to 40 gets translationX -60. The
     * layout position itself stays unchanged, and both axes animate together over duration ms.
     */
    final void animateDiagonalPan(View v, float left, float top, int duration) {
        Logger.logError("animateDiagonalPan x:" + left + ", y:" + top);
        AnimatorSet set = new AnimatorSet();
        float x = left - v.getLeft();
        float y = top - v.getTop();
        ObjectAnimator xObjectAnimator = ObjectAnimator.ofFloat(v, "translationX", x);
        ObjectAnimator yObjectAnimator = ObjectAnimator.ofFloat(v, "translationY", y);
        set.playTogether(xObjectAnimator, yObjectAnimator);
        set.setDuration(duration);
        set.start();
    }

}
