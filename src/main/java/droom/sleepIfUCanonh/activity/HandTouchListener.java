/*
 * Hides the activity's hand hint and delete views when the hand image is touched, and records the
 * touch through AppUtils.
 */
package droom.sleepIfUCanonh.activity;

import android.view.MotionEvent;
import android.view.View;

import droom.sleepIfUCanonh.R;
import droom.sleepIfUCanonh.utils.AppUtils;

class HandTouchListener implements View.OnTouchListener {
    final MainActivity activity;

    HandTouchListener(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Returns false for every view, including ivHand after its case falls through to default, so
     * the touch is not consumed and still reaches the view's other handlers.
     */
    public boolean onTouch(View view, MotionEvent event) {
        switch(view.getId()) {
            case R.id.ivHand:
                this.activity.handView.setVisibility(View.GONE);
                this.activity.deleteView.setVisibility(View.GONE);
                AppUtils.markHandTouched(this.activity);
            default:
                return false;
        }
    }
}
