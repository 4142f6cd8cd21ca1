/*
 * Device-admin receiver with no overrides, so only the platform's default callbacks run.
 */
package droom.sleepIfUCanonh.internal;

import android.app.admin.DeviceAdminReceiver;

public class AdminReceiver extends DeviceAdminReceiver {
}
