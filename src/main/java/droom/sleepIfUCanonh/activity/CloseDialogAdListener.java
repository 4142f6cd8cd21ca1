/*
 * A banner listener for CloseDialog that shows the ad container when an ad loads and hides it when
 * loading fails; expand, collapse and click events are ignored. It writes the dialog's adContainer
 * field, which onCreate sets before it registers this listener.
 */
package droom.sleepIfUCanonh.activity;

import android.view.View;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;

import droom.sleepIfUCanonh.utils.Logger;

class CloseDialogAdListener implements MoPubView.BannerAdListener {
	final CloseDialog dialog;
	
	CloseDialogAdListener(CloseDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onBannerExpanded(MoPubView banner) {
	}

	@Override
	public void onBannerLoaded(MoPubView banner) {
		Logger.logError("closeAd inside, onBannerLoaded");
		dialog.adContainer.setVisibility(View.VISIBLE);
	}

	@Override
	public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
		Logger.logError("closeAd inside, onBannerFailed");
		dialog.adContainer.setVisibility(View.GONE);
	}

	@Override
	public void onBannerCollapsed(MoPubView banner) {
	}

	@Override
	public void onBannerClicked(MoPubView banner) {
	}

}
