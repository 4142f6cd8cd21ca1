/*
 * Finishes the given AppReviewActivity when the dialog this listener is set on is cancelled, such
 * as by the back key.
 */
package droom.sleepIfUCanonh.activity;

import android.content.DialogInterface;

class AppReviewCancelListener implements DialogInterface.OnCancelListener {

    final AppReviewActivity activity;

    AppReviewCancelListener(AppReviewActivity activity) {
       this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.finish();
    }
}
