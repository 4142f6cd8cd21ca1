package droom.sleepIfUCanonh.activity;

import android.view.View;

/**
 * Any click closes the news screen.
 */
class BackClickListener implements View.OnClickListener {
    final NewsActivity activity;

    BackClickListener(NewsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
