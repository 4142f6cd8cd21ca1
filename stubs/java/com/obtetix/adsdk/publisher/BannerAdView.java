// Stand-in for the TPMN ad SDK (ad service): a banner view that never fills (see AdView).
package com.obtetix.adsdk.publisher;

import android.content.Context;
import android.util.AttributeSet;

public class BannerAdView extends AdView {
    private String publisherId;
    private String inventoryId;
    private boolean autoRefresh = true;

    public BannerAdView(Context context) {
        super(context);
    }

    public BannerAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPublisherId(String publisherId) {
        this.publisherId = publisherId;
    }

    public void setInventoryId(String inventoryId) {
        this.inventoryId = inventoryId;
    }

    public void setAutoRefresh(boolean autoRefresh) {
        this.autoRefresh = autoRefresh;
    }

    public boolean isAutoRefresh() {
        return autoRefresh;
    }

    @Override
    public void loadAd() {
        if (Utils.isNullOrEmpty(publisherId) || Utils.isNullOrEmpty(inventoryId)) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (adFailedListener != null) {
                        adFailedListener.OnAdFailed(AdError.AD_DOWNLOAD_ERROR_INVALIDAD, "Check Your InventoryId or PublisherID!");
                    }
                }
            });
            return;
        }
        super.loadAd();
    }
}
