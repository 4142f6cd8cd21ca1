// Stand-in for Firebase InstanceId: no FCM server is reachable here, so no token is ever issued and getToken returns null.
package com.google.firebase.iid;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    // Null until FCM has issued a token, which never happens without its server.
    public String getToken() {
        return null;
    }
}
