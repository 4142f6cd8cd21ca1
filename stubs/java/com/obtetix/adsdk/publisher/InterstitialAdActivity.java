// Stand-in for the TPMN ad SDK (ad service): the interstitial screen shows no ad; it reports the ad closed and finishes at once.
package com.obtetix.adsdk.publisher;

import android.app.Activity;
import android.os.Bundle;

public class InterstitialAdActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        InterstitialAd.interstitialState = InterstitialAd.InterstitialState.READY;
        if (InterstitialAd.adClosedListener != null) {
            InterstitialAd.adClosedListener.OnAdClosed();
        }
        finish();
    }
}
