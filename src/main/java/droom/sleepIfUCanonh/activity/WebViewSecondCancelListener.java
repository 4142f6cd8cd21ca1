package droom.sleepIfUCanonh.activity;

import android.content.DialogInterface;

/**
 * Like WebViewCancelListener, cancelling does nothing and leaves the activity open.
 */
class WebViewSecondCancelListener implements DialogInterface.OnCancelListener {

    final WebViewActivity activity;

    WebViewSecondCancelListener(WebViewActivity activity) {
       this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
    }
}
