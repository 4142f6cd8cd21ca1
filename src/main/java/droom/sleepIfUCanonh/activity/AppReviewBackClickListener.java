/*
 * Closes the review screen when its back button is clicked; clicks from any other view that reach
 * this listener are ignored.
 */
package droom.sleepIfUCanonh.activity;

import android.view.View;

import droom.sleepIfUCanonh.R;

class AppReviewBackClickListener implements View.OnClickListener {
    final AppReviewActivity activity;

    AppReviewBackClickListener(AppReviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backButton:
                activity.finish();
                break;
            default:
                break;
        }
    }
}
