package droom.sleepIfUCanonh.activity;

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
        // 0 is VISIBLE.
        this.activity.layoutBannerAd.setVisibility(0);
    }

    public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
        Logger.logError("MainActivity,bottom banner, onBannerFailed:" + errorCode);
        // 8 is GONE, so a failed load leaves no empty space.
        this.activity.layoutBannerAd.setVisibility(8);
    }

    public void onBannerClicked(MoPubView banner) {
    }

    public void onBannerExpanded(MoPubView banner) {
    }

    public void onBannerCollapsed(MoPubView banner) {
    }
}
