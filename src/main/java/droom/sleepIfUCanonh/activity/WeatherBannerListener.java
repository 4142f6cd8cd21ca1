/*
 * Shows the dialog's banner view when an ad loads and sets it to GONE when loading fails, so a
 * failed ad takes no space. Click, expand and collapse events are ignored.
 */
package droom.sleepIfUCanonh.activity;

import android.view.View;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;

import droom.sleepIfUCanonh.utils.Logger;

class WeatherBannerListener implements MoPubView.BannerAdListener {
	final WeatherDialog dialog;
	
	WeatherBannerListener(WeatherDialog dialog)
    {
        this.dialog = dialog;
    }

    public void onBannerLoaded(MoPubView banner) {
		Logger.logError("TodayPanel,bottom banner, onBannerLoaded");
		// WeatherDialog sets bannerView before it attaches this listener, so the field is not null
		// here.
		dialog.bannerView.setVisibility(View.VISIBLE);
	}

	public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
		Logger.logError("TodayPanel,bottom banner, onBannerFailed");
		dialog.bannerView.setVisibility(View.GONE);
	}

	public void onBannerClicked(MoPubView banner) {
	}

	public void onBannerExpanded(MoPubView banner) {
	}

	public void onBannerCollapsed(MoPubView banner) {
	}

}
