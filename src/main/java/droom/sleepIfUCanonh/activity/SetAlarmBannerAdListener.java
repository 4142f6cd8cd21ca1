/*
 * Shows SetAlarmActivity's bottom banner container when a MoPub banner loads and hides it when
 * loading fails, logging either outcome. Click, expand and collapse events arrive but do nothing.
 */
package droom.sleepIfUCanonh.activity;

import android.view.View;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;

import droom.sleepIfUCanonh.utils.Logger;

class SetAlarmBannerAdListener implements MoPubView.BannerAdListener {
    final SetAlarmActivity activity;

    SetAlarmBannerAdListener(SetAlarmActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onBannerLoaded(MoPubView moPubView) {
        Logger.logError("SetAlarm,bottom banner, success");
        activity.adContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBannerFailed(MoPubView moPubView, MoPubErrorCode moPubErrorCode) {
        Logger.logError("SetAlarm,bottom banner, onBannerFailed:" + moPubErrorCode);
        // GONE removes the container from layout, so a failed banner leaves no empty slot on
        // screen.
        activity.adContainer.setVisibility(View.GONE);
    }

    @Override
    public void onBannerClicked(MoPubView moPubView) {
    }

    @Override
    public void onBannerExpanded(MoPubView moPubView) {
    }

    @Override
    public void onBannerCollapsed(MoPubView moPubView) {
    }
}
