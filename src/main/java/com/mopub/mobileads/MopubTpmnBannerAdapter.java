/*
 * Connects a third-party banner view to MoPub's custom banner event. loadBanner checks the server
 * extras, builds a BannerAdView with the publisher and inventory ids, registers this object for
 * its load, failure and click callbacks, and requests one ad. Those callbacks then forward to the
 * MoPub listener saved at the start of loadBanner, so they rely on loadBanner having run first.
 * onInvalidate detaches and destroys the view.
 */
package com.mopub.mobileads;

import android.content.Context;
import android.util.Log;

import com.mopub.common.util.Views;
import com.obtetix.adsdk.publisher.AdError;
import com.obtetix.adsdk.publisher.AdView;
import com.obtetix.adsdk.publisher.BannerAdView;

import droom.sleepIfUCanonh.utils.Logger;

import java.util.Map;

public class MopubTpmnBannerAdapter extends CustomEventBanner implements AdView.OnAdClickedListener,
        AdView.OnAdFailedListener, AdView.OnAdLoadedListener {

    /**
     * Saved on every loadBanner call, including the failing path, because each callback below
     * forwards to it.
     */
    private CustomEventBanner.CustomEventBannerListener bannerListener;
    private BannerAdView bannerAdView;
    // Publisher id ("pi") and inventory id ("ii") taken from the server extras.
    private String publisherId;
    private String inventoryId;


    @Override
    protected void loadBanner(Context context, CustomEventBannerListener listener, Map<String, Object> localExtras, Map<String, String> serverExtras) {
        this.bannerListener = listener;

        // If either key is missing, no view is created and MoPub gets a configuration error right
        // away.
        if (extrasAreValid(serverExtras)) {

            publisherId = serverExtras.get("pi");
            inventoryId = serverExtras.get("ii");

            bannerAdView = new BannerAdView(context);
            bannerAdView.setOnAdLoadedListener(this);
            bannerAdView.setOnAdFailedListener(this);
            bannerAdView.setOnAdClickedListener(this);
            bannerAdView.setPublisherId(publisherId);
            bannerAdView.setInventoryId(inventoryId);
            // Auto refresh is turned off before the load is requested.
            bannerAdView.setAutoRefresh(false);
            bannerAdView.loadAd();
        } else {
            this.bannerListener.onBannerFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
        }
    }


    
    @Override
    protected void onInvalidate() {
        // The null check makes a repeated invalidate, or one after a configuration error, do
        // nothing. The field is then cleared so the destroyed view is not handed out again.
        if (bannerAdView != null) {
            Views.removeFromParent(bannerAdView);
            bannerAdView.destroy();
            bannerAdView = null;
        }
    }



    @Override
    public void OnAdClicked() {
        Log.d("Tpmn", "Tpmn banner ad clicked.");
        this.bannerListener.onBannerClicked();

    }


    @Override
    public void OnAdFailed(AdError error, String message) {
        Logger.logError("Tpmn banner ad failed to load. : " + message);
        // Every SDK failure is reported as no fill, whatever the AdError is; the message is only
        // logged.
        this.bannerListener.onBannerFailed(MoPubErrorCode.NETWORK_NO_FILL);
    }


    @Override
    public void OnAdLoaded() {
        Logger.logError("Tpmn banner ad loaded successfully. Showing ad...");
        // Passes the configured view itself to MoPub as the loaded banner.
        this.bannerListener.onBannerLoaded(bannerAdView);
    }


    private boolean extrasAreValid(Map<String, String> serverExtras) {
        // instanceof is false for null, so this is true only when both "pi" and "ii" are present;
        // empty strings still pass.
        return serverExtras.get("pi") instanceof String && serverExtras.get("ii") instanceof String;
    }
}
