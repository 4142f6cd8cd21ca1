package droom.sleepIfUCanonh.internal;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * Runs the receivers' work, one task after another, on a single background thread.
 */
public class AsyncHandler {
    private static final HandlerThread handlerThread = new HandlerThread("AsyncHandler");
    private static final Handler handler;

    static {
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
    }

    private AsyncHandler() {
    }

    public static void post(Runnable runnable) {
        handler.post(runnable);
    }
}
