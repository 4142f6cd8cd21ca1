/*
 * Records on the activity's newBannerAd view whether its banner ad loaded, using view tag 1 after
 * a load and 0 after a failure, and logs each outcome. Click, expand and collapse events are
 * ignored.
 */
package droom.sleepIfUCanonh.activity;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;

import droom.sleepIfUCanonh.utils.Logger;

class CloseAdBannerListener implements MoPubView.BannerAdListener {
    final MainActivity activity;

    CloseAdBannerListener(MainActivity activity) {
        this.activity = activity;
    }

    public void onBannerLoaded(MoPubView banner) {
        Logger.logError("MainActivity,closeAd, onBannerLoaded");
        this.activity.newBannerAd.setTag(Integer.valueOf(1));
    }

    /**
     * A failed reload sets the tag back to 0 even if an earlier load had set it to 1.
     */
    public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
        Logger.logError("MainActivity,closeAd, onBannerFailed, msg:" + errorCode);
        this.activity.newBannerAd.setTag(Integer.valueOf(0));
    }

    public void onBannerClicked(MoPubView banner) {
    }

    public void onBannerExpanded(MoPubView banner) {
    }

    public void onBannerCollapsed(MoPubView banner) {
    }
}
