/*
 * Closes the owning AppReviewActivity by calling finish on it whenever the view it is attached to
 * is clicked.
 */
package droom.sleepIfUCanonh.activity;

import android.view.View;

class AppReviewCloseListener implements View.OnClickListener {
    final AppReviewActivity activity;

    AppReviewCloseListener(AppReviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
