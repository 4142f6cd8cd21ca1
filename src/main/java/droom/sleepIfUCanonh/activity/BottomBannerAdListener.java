/*
 * Shows DismissActivity's bottom MoPub banner only after an ad has loaded and hides it again on
 * failure, so no empty banner space stays on screen. A click on the ad sets the static
 * DismissActivity.isStopping flag. Expand and collapse events are ignored.
 */
package droom.sleepIfUCanonh.activity;

import android.view.View;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;

import droom.sleepIfUCanonh.utils.Logger;

class BottomBannerAdListener implements MoPubView.BannerAdListener {
    final DismissActivity activity;

    BottomBannerAdListener(DismissActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onBannerLoaded(MoPubView banner) {
        Logger.logError("DismissActivity,bottom banner, onBannerLoaded");
        activity.adView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
        Logger.logError("DismissActivity,bottom banner, onBannerFailed:" + errorCode.toString());
        activity.adView.setVisibility(View.GONE);
    }

    @Override
    public void onBannerClicked(MoPubView banner) {
        // isStopping is static, so this value is seen by every DismissActivity instance, not just
        // the one that owns this banner.
        DismissActivity.isStopping = true;
    }

    @Override
    public void onBannerExpanded(MoPubView banner) {
    }

    @Override
    public void onBannerCollapsed(MoPubView banner) {
    }


}
