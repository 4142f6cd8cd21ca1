/*
 * Cancel listener that holds a WebViewActivity; cancelling the dialog it is set on runs no action
 * here.
 */
package droom.sleepIfUCanonh.activity;

import android.content.DialogInterface;

class WebViewCancelListener implements DialogInterface.OnCancelListener {

    final WebViewActivity activity;

    WebViewCancelListener(WebViewActivity activity) {
       this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
    }
}
