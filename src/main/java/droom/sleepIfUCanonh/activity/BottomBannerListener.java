/*
 * Ties the visibility of the settings screen's bottom banner to ad loading. The activity's adView
 * is shown once a banner loads and is removed from the layout when loading fails. Click, expand
 * and collapse events are received but change nothing.
 */
package droom.sleepIfUCanonh.activity;

import android.view.View;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;

import droom.sleepIfUCanonh.utils.Logger;

class BottomBannerListener implements MoPubView.BannerAdListener {
    final SettingActivity activity;

    BottomBannerListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onBannerLoaded(MoPubView banner) {
        Logger.debug("SettingActivity,bottom banner, onBannerLoaded");
        activity.adView.setVisibility(View.VISIBLE);

    }

    @Override
    public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
        Logger.debug("SettingActivity,bottom banner, onBannerFailed");
        // GONE, rather than INVISIBLE, also frees the space the banner would take in the layout.
        activity.adView.setVisibility(View.GONE);
    }

    @Override
    public void onBannerClicked(MoPubView banner) {

    }

    @Override
    public void onBannerExpanded(MoPubView banner) {

    }

    @Override
    public void onBannerCollapsed(MoPubView banner) {

    }
}
