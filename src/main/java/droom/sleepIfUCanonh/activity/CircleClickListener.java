/*
 * Forwards every click to AppUtils.handleCircleClick with the application context, whichever view
 * was clicked.
 */
package droom.sleepIfUCanonh.activity;

import android.view.View;

import droom.sleepIfUCanonh.utils.AppUtils;

class CircleClickListener implements View.OnClickListener {
    final MainActivityQCircle activity;

    CircleClickListener(MainActivityQCircle activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        AppUtils.handleCircleClick(activity.getApplicationContext());
    }
}
