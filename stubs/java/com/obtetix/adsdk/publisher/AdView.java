// Stand-in for the TPMN ad SDK (ad service): an ad view that never fills; loadAd reports AD_DOWNLOAD_ERROR_NOAD on the main looper.
package com.obtetix.adsdk.publisher;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    public interface OnAdLoadedListener {
        void OnAdLoaded();
    }

    public interface OnAdFailedListener {
        void OnAdFailed(AdError error, String message);
    }

    public interface OnAdClosedListener {
        void OnAdClosed();
    }

    public interface OnAdClickedListener {
        void OnAdClicked();
    }

    // Seconds between two automatic requests of the ad controllers.
    private static final int REFRESH_INTERVAL_SECONDS = 60;

    final Handler handler = new Handler(Looper.getMainLooper());
    OnAdLoadedListener adLoadedListener;
    OnAdFailedListener adFailedListener;
    OnAdClickedListener adClickedListener;
    private boolean destroyed;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnAdLoadedListener(OnAdLoadedListener listener) {
        this.adLoadedListener = listener;
    }

    public void setOnAdFailedListener(OnAdFailedListener listener) {
        this.adFailedListener = listener;
    }

    public void setOnAdClickedListener(OnAdClickedListener listener) {
        this.adClickedListener = listener;
    }

    public boolean isInForeground() {
        return !destroyed && getWindowVisibility() == VISIBLE;
    }

    public int getRefreshInterval() {
        return REFRESH_INTERVAL_SECONDS;
    }

    public void loadAd() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && adFailedListener != null) {
                    adFailedListener.OnAdFailed(AdError.AD_DOWNLOAD_ERROR_NOAD, "no ad");
                }
            }
        });
    }

    public void destroy() {
        destroyed = true;
        handler.removeCallbacksAndMessages(null);
        removeAllViews();
    }
}
