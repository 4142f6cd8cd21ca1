/*
 * Maps MoPub banner callbacks onto the visibility of the main activity's bottom banner container:
 * visible after a load, gone after a failure, unchanged on click, expand or collapse. Each
 * callback reads activity.layoutBannerAd, so that view must be non-null before any callback
 * arrives.
 */
package droom.sleepIfUCanonh.activity;

import android.view.View;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;

import droom.sleepIfUCanonh.utils.Logger;

/**
 * Shows the bottom banner area only once an ad is loaded.
 */
class MainBannerAdListener implements MoPubView.BannerAdListener {
    final MainActivity activity;

    MainBannerAdListener(MainActivity activity) {
        this.activity = activity;
    }

    public void onBannerLoaded(MoPubView banner) {
        Logger.logError("MainActivity,bottom banner, onBannerLoaded");
        this.activity.layoutBannerAd.setVisibility(View.VISIBLE);
    }

    public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
        // Both outcomes are logged through logError, this one with the MoPub error code appended.
        Logger.logError("MainActivity,bottom banner, onBannerFailed:" + errorCode);
        // GONE, so a failed load leaves no empty space.
        this.activity.layoutBannerAd.setVisibility(View.GONE);
    }

    public void onBannerClicked(MoPubView banner) {
    }

    public void onBannerExpanded(MoPubView banner) {
    }

    public void onBannerCollapsed(MoPubView banner) {
    }
}
