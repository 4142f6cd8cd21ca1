/*
 * Shows a stored message as a short toast on the given activity when run.
 */
package droom.sleepIfUCanonh.activity;

import android.app.Activity;
import android.widget.Toast;

class ToastRunnable implements Runnable {
    private final Camera2PreviewActivity cameraActivity;
    private final Activity activity;
    private final String message;

    ToastRunnable(Camera2PreviewActivity cameraActivity, Activity activity, String message) {
        this.cameraActivity = cameraActivity;
        this.activity = activity;
        this.message = message;
    }

    @Override
    public void run() {
        // Toast.makeText needs a thread with a Looper, so this has to run on the main thread.
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }
}
