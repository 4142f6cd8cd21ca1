/*
 * Handles Firebase data messages that report a purchase. A message with message="success" is acted
 * on only while Constants.enabledCopy is false. In that case the service saves the packageName,
 * updates the premium state, sets the flag so that later messages in the same process are skipped,
 * and posts a notification that opens MainActivity. A message without a data payload is only
 * logged.
 */
package droom.sleepIfUCanonh.internal;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import droom.sleepIfUCanonh.R;
import droom.sleepIfUCanonh.activity.MainActivity;
import droom.sleepIfUCanonh.utils.AppUtils;
import droom.sleepIfUCanonh.utils.Constants;
import droom.sleepIfUCanonh.utils.Logger;

import java.util.Map;

public class FCMReceiveService extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Logger.logError("FCMReceiveService");
        // The data map is empty for notification-only messages, which are therefore only logged.
        if ( remoteMessage.getData().size() > 0 ) {
            Logger.logError("Message data payload: " + remoteMessage.getData());
            if ( ! Constants.enabledCopy ) {
                Map<String, String> orderMap = remoteMessage.getData();
                // Either key may be missing, in which case the value is null; "success".equals
                // keeps a null message from throwing, and packageName is passed on as it is.
                String message = orderMap.get("message");
                String packageName = orderMap.get("packageName");
                if ( "success".equals(message) ) {
                    AppUtils.savePurchasedPackage(getApplicationContext(), packageName);
                    AppUtils.updatePremiumState(getApplicationContext(), 0);
                    Constants.enabledCopy = true;
                    showPremiumNotification();
                }
            }
        }
    }

    private void showPremiumNotification() {
        Intent myIntent = new Intent(this, MainActivity.class);
        myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // CLEAR_TOP brings an existing MainActivity to the top, and FLAG_ONE_SHOT lets the
        // PendingIntent fire only once.
        PendingIntent pIntent = PendingIntent.getActivity(this, 0, myIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(AppUtils.getNotificationIcon())
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_certificate_big))
                .setContentTitle(getResources().getString(R.string.app_name))
                .setTicker(getResources().getString(R.string.premium_success))
                .setContentText(getResources().getString(R.string.premium_success))
                .setAutoCancel(true)
                .setVibrate(new long[]{500, 500})
                .setContentIntent(pIntent);

        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed id 0 means a newer premium notification replaces an older one.
        mNotificationManager.notify(0 /* ID of notification */, AppUtils.onChannel(this, mBuilder.build(), "premium"));
    }
}
