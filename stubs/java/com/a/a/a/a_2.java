// Stand-in for Fabric Answers under its obfuscated name (c() = getInstance, a(o) = logCustom): events go to android.util.Log.
package com.a.a.a;

import android.util.Log;

public class a_2 {
    private static final a_2 INSTANCE = new a_2();

    public static a_2 c() {
        return INSTANCE;
    }

    public void a(o event) {
        Log.i("Answers", "custom event: " + event.a());
    }
}
