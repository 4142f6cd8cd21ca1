/*
 * Handles a successful Volley string response for the app review screen by filling the activity's
 * pager. The response text is only logged; the pager gets an AppDetail built from a fixed link and
 * a fixed list of twelve image addresses. That AppDetail is stored on the activity, handed to its
 * pager adapter, and then shown through its view pager and page indicator.
 */
package droom.sleepIfUCanonh.activity;

import com.android.volley.Response;
import com.google.gson.Gson;

import droom.sleepIfUCanonh.db.AppDetail;
import droom.sleepIfUCanonh.utils.Logger;

import java.util.ArrayList;

class AppReviewResponseListener implements Response.Listener<String> {
    final AppReviewActivity activity;

    AppReviewResponseListener(AppReviewActivity activity) {
        this.activity = activity;
    }

    /**
     * Volley calls this on the main thread with the body as a string, and all the work is
     * delegated to loadImages.
     */
    public void onResponse(String response) {
        this.loadImages(response);
    }

    public void loadImages(String response) {
        Logger.logError("Success Response: " + response.toString());
        this.activity.onResponseReceived(null);
        new Gson();
        ArrayList<String> imageUrls = new ArrayList<>();
        imageUrls.add("http://i.imgur.com/MqRgBe9.jpg");
        imageUrls.add("http://i.imgur.com/NV85dKQ.jpg");
        imageUrls.add("http://i.imgur.com/DhGqDGF.jpg");
        imageUrls.add("http://i.imgur.com/YV4Xci1.jpg");
        imageUrls.add("http://i.imgur.com/BWLe0G7.jpg");
        imageUrls.add("http://i.imgur.com/RLV2LQU.jpg");
        imageUrls.add("http://i.imgur.com/ofHwMM9.jpg");
        imageUrls.add("http://i.imgur.com/1FIAKGX.jpg");
        imageUrls.add("http://i.imgur.com/JX22UXP.jpg");
        imageUrls.add("http://i.imgur.com/zApprte.jpg");
        imageUrls.add("http://i.imgur.com/n1ZwLrs.jpg");
        imageUrls.add("http://i.imgur.com/wMpMcWR.png");
        this.activity.appDetail = new AppDetail("http://apps.pubnative.net/aff_c?offer_id=8348&aff_id=YOUR_AFFILIATE_ID&aff_sub4=1005712", imageUrls);
        // The adapter gets its data before it is attached, so the pager's first layout already has
        // the images.
        this.activity.pagerAdapter.setAppInfo(this.activity.appDetail);
        this.activity.viewPager.setAdapter(this.activity.pagerAdapter);
        // The pager keeps up to four pages on each side of the current one alive instead of
        // rebuilding them on swipe.
        this.activity.viewPager.setOffscreenPageLimit(4);
        // The indicator is bound last, once the pager has its adapter.
        this.activity.pageIndicator.setViewPager(this.activity.viewPager);
    }
}
