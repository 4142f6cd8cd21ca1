/*
 * Finishes the held ArticlesActivity whenever the view this listener is set on is clicked.
 */
package droom.sleepIfUCanonh.activity;

import android.view.View;

class ArticlesCloseListener implements View.OnClickListener {

    final ArticlesActivity activity;

    ArticlesCloseListener(ArticlesActivity activity) {
       this.activity = activity;
    }

    public void onClick(View v) {
        activity.finish();
    }

}
