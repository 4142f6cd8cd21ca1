/*
 * Opens the review pager's download URL with an ACTION_VIEW intent when the button is tapped. It
 * reads context and appInfo from the adapter at click time, so it uses whichever AppDetail was set
 * most recently.
 */
package droom.sleepIfUCanonh.activity.adapter;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

class DownloadClickListener implements View.OnClickListener {
    final AppReviewPagerAdapter pagerAdapter;

    DownloadClickListener(AppReviewPagerAdapter appReviewPagerAdapter) {
        this.pagerAdapter = appReviewPagerAdapter;
    }

    @Override
    public void onClick(View v) {
        this.pagerAdapter.context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(this.pagerAdapter.appInfo.getDownloadUrl())));
    }
}
