// Stand-in for Firebase Cloud Messaging's service: no push arrives from outside; a message is delivered only by a direct onMessageReceived call (a test's own).
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }
}
