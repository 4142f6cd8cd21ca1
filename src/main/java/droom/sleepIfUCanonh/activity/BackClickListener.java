package droom.sleepIfUCanonh.activity;

import android.app.Activity;
import android.view.View;

/**
 * Any click closes the screen (news, or the cover screen).
 */
class BackClickListener implements View.OnClickListener {
    final Activity activity;

    BackClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
