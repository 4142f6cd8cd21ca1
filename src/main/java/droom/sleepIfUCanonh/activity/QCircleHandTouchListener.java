/*
 * Touch handler for the cover screen's hand hint; it acts on any touch action, the first down
 * included, rather than waiting for a click.
 */
package droom.sleepIfUCanonh.activity;

import android.view.MotionEvent;
import android.view.View;

import droom.sleepIfUCanonh.R;
import droom.sleepIfUCanonh.utils.AppUtils;

/**
 * On touching ivHand, hides the hand and delete-hint views and passes the activity to
 * markHandTouched.
 */
class QCircleHandTouchListener implements View.OnTouchListener {
    final MainActivityQCircle activity;

    QCircleHandTouchListener(MainActivityQCircle activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
            case R.id.ivHand:
                activity.handView.setVisibility(View.GONE);
                activity.deleteHintView.setVisibility(View.GONE);
                AppUtils.markHandTouched(activity);
                break;
        }
        // Returning false leaves the event unconsumed, so other handlers on the view still receive
        // it.
        return false;
    }
}
