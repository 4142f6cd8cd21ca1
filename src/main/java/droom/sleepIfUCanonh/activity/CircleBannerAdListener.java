package droom.sleepIfUCanonh.activity;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;

import droom.sleepIfUCanonh.utils.Logger;

/**
 * Tracks the banner state on the activity's adView tag, which is Integer 1 after a load and
 * Integer 0 after a failure.
 */
class CircleBannerAdListener implements MoPubView.BannerAdListener {
    final MainActivityQCircle activity;

    CircleBannerAdListener(MainActivityQCircle activity) {
        this.activity = activity;
    }

    /**
     * The tag is written to activity.adView, not to the banner argument.
     */
    @Override
    public void onBannerLoaded(MoPubView banner) {
        /**
         * The banner has successfully loaded.
         */
        Logger.logError("MainActivity,closeAd, onBannerLoaded");

        // tag 1 marks a loaded banner
        activity.adView.setTag(1);
    }

    @Override
    public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
        /**
         * The banner has failed to load.
         */
        Logger.logError("MainActivity,closeAd, onBannerFailed, msg:" + errorCode);

        // tag 0 marks a failed banner
        activity.adView.setTag(0);
    }

    /**
     * Clicks, expansion and collapse leave the tag as it is.
     */
    @Override
    public void onBannerClicked(MoPubView banner) {
        /**
         * The banner has been clicked.
         */
    }

    @Override
    public void onBannerExpanded(MoPubView banner) {
        /**
         * The banner has expanded.
         */
    }

    @Override
    public void onBannerCollapsed(MoPubView banner) {
        /**
         * The banner has collapsed back to its original size.
         */
    }

}
