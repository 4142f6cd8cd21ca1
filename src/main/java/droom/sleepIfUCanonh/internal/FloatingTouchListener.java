package droom.sleepIfUCanonh.internal;

import android.view.MotionEvent;
import android.view.View;

import droom.sleepIfUCanonh.utils.AlarmSettings;

/**
 * Touch on CheckShareService's invisible overlay: records that the user tapped there, which
 * SetShakeActivity reads back through AlarmSettings.isShareTapped when the share screen returns. The
 * touch is not consumed.
 */
class FloatingTouchListener implements View.OnTouchListener {
    final CheckShareService service;

    FloatingTouchListener(final CheckShareService service) {
        this.service = service;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            AlarmSettings.getInstance().setShareTapped(true);
        }
        return false;
    }
}
