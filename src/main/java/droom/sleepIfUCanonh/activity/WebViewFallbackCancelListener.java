package droom.sleepIfUCanonh.activity;

import android.content.DialogInterface;

/**
 * For the fallback loading dialog shown on the parent activity. Like WebViewCancelListener,
 * cancelling does nothing and leaves the activity open.
 */
class WebViewFallbackCancelListener implements DialogInterface.OnCancelListener {

    final WebViewActivity activity;

    WebViewFallbackCancelListener(WebViewActivity activity) {
       this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
    }
}
