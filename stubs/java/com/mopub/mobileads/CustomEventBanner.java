// Stand-in for the MoPub SDK (ad service): the base of mediation banner adapters; this stand-in's MoPubView never fills, so it never instantiates one.
package com.mopub.mobileads;

import android.content.Context;
import android.view.View;

import java.util.Map;

public abstract class CustomEventBanner {

    public interface CustomEventBannerListener {
        void onBannerLoaded(View bannerView);

        void onBannerFailed(MoPubErrorCode errorCode);

        void onBannerClicked();
    }

    protected abstract void loadBanner(Context context, CustomEventBannerListener listener,
            Map<String, Object> localExtras, Map<String, String> serverExtras);

    protected abstract void onInvalidate();
}
