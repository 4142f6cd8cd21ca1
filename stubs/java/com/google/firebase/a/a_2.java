// Stand-in for Firebase Analytics under its obfuscated name (a(Context) = getInstance, a(String) = setUserId, a(String,String) = setUserProperty).
package com.google.firebase.a;

import android.content.Context;

import com.google.firebase.analytics.FirebaseAnalytics;

public final class a_2 {
    private final FirebaseAnalytics analytics;

    private a_2(FirebaseAnalytics analytics) {
        this.analytics = analytics;
    }

    public static a_2 a(Context context) {
        return new a_2(FirebaseAnalytics.getInstance(context));
    }

    public void a(String userId) {
        analytics.setUserId(userId);
    }

    public void a(String name, String value) {
        analytics.setUserProperty(name, value);
    }
}
