/*
 * Finishes the held WebViewActivity whenever the view this listener is set on is clicked.
 */
package droom.sleepIfUCanonh.activity;

import android.view.View;

class WebViewCloseListener implements View.OnClickListener {

    final WebViewActivity activity;

    WebViewCloseListener(WebViewActivity activity) {
       this.activity = activity;
    }

    public void onClick(View v) {
        activity.finish();
    }

}
