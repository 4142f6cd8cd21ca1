package droom.sleepIfUCanonh.internal;

import android.app.Activity;
import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Remembers the app's open screens so that they can all be closed at once (theme change, backup
 * restore, exit). Entries are weak, so a screen that is gone is simply skipped.
 */
public class ActivityStack {
    private static ActivityStack instance;

    private final List<WeakReference<Activity>> activities = new ArrayList<WeakReference<Activity>>();

    private ActivityStack() {
    }

    public static synchronized ActivityStack getInstance() {
        if (instance == null) {
            instance = new ActivityStack();
        }
        return instance;
    }

    /**
     * Only an Activity is kept; any other Context (for example the Application) has no screen to
     * close and is ignored.
     */
    public synchronized void push(Context context) {
        if (!(context instanceof Activity)) {
            return;
        }
        for (WeakReference<Activity> ref : activities) {
            if (ref.get() == context) {
                return;
            }
        }
        activities.add(new WeakReference<Activity>((Activity) context));
    }

    /**
     * Finishes every remembered screen that is still open, then forgets them all.
     */
    public void finishAll() {
        List<WeakReference<Activity>> open;
        synchronized (this) {
            open = new ArrayList<WeakReference<Activity>>(activities);
            activities.clear();
        }
        for (WeakReference<Activity> ref : open) {
            Activity activity = ref.get();
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    /**
     * Forgets every remembered screen without closing any: the editor and the ringing screen
     * clear the stack before they finish, and the alarm list below them stays open.
     */
    public synchronized void clear() {
        activities.clear();
    }
}
