/*
 * Closes the news activity whenever the dialog this listener is set on is cancelled, for example
 * by the back key.
 */
package droom.sleepIfUCanonh.activity;

import android.content.DialogInterface;

class LoadingCancelListener implements DialogInterface.OnCancelListener {
    final NewsActivity activity;

    LoadingCancelListener(NewsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.finish();
    }
}
