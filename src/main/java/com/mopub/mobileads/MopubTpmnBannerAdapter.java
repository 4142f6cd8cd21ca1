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

    private CustomEventBanner.CustomEventBannerListener b;
    private BannerAdView a;
    // Publisher id ("pi") and inventory id ("ii") taken from the server extras.
    private String c;
    private String d;


    @Override
    protected void a(Context context, CustomEventBannerListener listener, Map<String, Object> localExtras, Map<String, String> serverExtras) {
        this.b = listener;

        if (a(serverExtras)) {

            c = serverExtras.get("pi");
            d = serverExtras.get("ii");

            a = new BannerAdView(context);
            a.setOnAdLoadedListener(this);
            a.setOnAdFailedListener(this);
            a.setOnAdClickedListener(this);
            a.setPublisherId(c);
            a.setInventoryId(d);
            a.setAutoRefresh(false);
            a.loadAd();
        } else {
            this.b.onBannerFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
        }
    }


    
    @Override
    protected void a() {
        if (a != null) {
            Views.removeFromParent(a);
            a.destroy();
            a = null;
        }
    }



    @Override
    public void OnAdClicked() {
        Log.d("Tpmn", "Tpmn banner ad clicked.");
        this.b.onBannerClicked();

    }


    @Override
    public void OnAdFailed(AdError error, String message) {
        Logger.logError("Tpmn banner ad failed to load. : " + message);
        this.b.onBannerFailed(MoPubErrorCode.NETWORK_NO_FILL);
    }


    @Override
    public void OnAdLoaded() {
        Logger.logError("Tpmn banner ad loaded successfully. Showing ad...");
        this.b.onBannerLoaded(a);
    }


    private boolean a(Map<String, String> serverExtras) {
        return serverExtras.get("pi") instanceof String && serverExtras.get("ii") instanceof String;
    }
}
