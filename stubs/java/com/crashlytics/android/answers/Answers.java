// Stand-in for Fabric Answers (analytics): custom events go to android.util.Log.
package com.crashlytics.android.answers;

import android.util.Log;

public class Answers {
    private static final Answers INSTANCE = new Answers();

    public static Answers getInstance() {
        return INSTANCE;
    }

    public void logCustom(CustomEvent event) {
        Log.i("Answers", "custom event: " + event.getName());
    }
}
