/*
 * Shows a fully transparent TextView in a system overlay window anchored at the top-right corner
 * and keeps it within the screen. onCreate builds the view, sets FloatingTouchListener on it (that
 * listener is given this service) and adds it to the WindowManager. On a configuration change,
 * updateScreenBounds computes the largest offsets from the display and view sizes, keepOnScreen
 * clamps layoutParams.x and y into 0..max, and the layout is reapplied. onDestroy removes the
 * view.
 */
package droom.sleepIfUCanonh.internal;

import android.app.Service;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

public class CheckShareService extends Service {

    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;

    /**
     * Both stay -1 until the first configuration change, because only onConfigurationChanged calls
     * updateScreenBounds.
     */
    private int maxX = -1;
    private int maxY = -1;

    private TextView floatingView;

    private View.OnTouchListener touchListener = new FloatingTouchListener(this);

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        floatingView = new TextView(this);

        // Both the text and the background are transparent, so the two lines at 35sp only set the
        // wrap-content size of the invisible view.
        floatingView.setText("SSharee\nSSharee");
        floatingView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 35);
        floatingView.setTextColor(Color.TRANSPARENT);
        floatingView.setBackgroundColor(Color.argb(0, 0, 0, 0));
        floatingView.setOnTouchListener(touchListener);

        // FLAG_NOT_FOCUSABLE keeps key input going to the windows behind the overlay.
        layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_PHONE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        // With RIGHT|TOP gravity, x and y are offsets from the right and top edges.
        layoutParams.gravity = Gravity.RIGHT | Gravity.TOP;

        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        windowManager.addView(floatingView, layoutParams);
    }

    private void updateScreenBounds() {
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);

        // On a 1080 px wide display with a 300 px wide view, maxX is 780.
        maxX = metrics.widthPixels - floatingView.getWidth();
        maxY = metrics.heightPixels - floatingView.getHeight();
    }

    /**
     * The upper bounds are applied first and the lower bounds last, so if the view is larger than
     * the screen (max below 0) the offset ends at 0.
     */
    private void keepOnScreen() {
        if (layoutParams.x > maxX) layoutParams.x = maxX;
        if (layoutParams.y > maxY) layoutParams.y = maxY;

        if (layoutParams.x < 0) layoutParams.x = 0;
        if (layoutParams.y < 0) layoutParams.y = 0;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        updateScreenBounds();
        keepOnScreen();
        windowManager.updateViewLayout(floatingView, layoutParams);
    }

    @Override
    public void onDestroy() {
        if (windowManager != null && floatingView != null)
            windowManager.removeView(floatingView);
        super.onDestroy();
    }
}
