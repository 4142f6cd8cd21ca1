/*
 * Holds one process-wide partial wake lock in a static field. acquireCpuWakeLock creates and
 * acquires it only when no lock is held, and releaseCpuWakeLock releases it and clears the field.
 * Acquires therefore do not nest: a single release undoes any number of acquires made by the
 * receiver and the services.
 */
package droom.sleepIfUCanonh.internal;

import android.content.Context;
import android.os.PowerManager;

import droom.sleepIfUCanonh.utils.FileLogger;
import droom.sleepIfUCanonh.utils.Constants;
import droom.sleepIfUCanonh.utils.Logger;

public class WakeLockHelper {

    private static PowerManager.WakeLock cpuWakeLock;


    public static PowerManager.WakeLock createWakeLock(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // A partial wake lock keeps the CPU running with the screen off; it is acquired without a
        // timeout, so it stays held until it is released.
        return pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "AlarmClock");
    }


    /**
     * Acquires the shared partial wake lock unless it is already held.
     */
    public static void acquireCpuWakeLock(Context context) {
        Logger.logError("##acquireCpuWakeLock");

        if (cpuWakeLock != null) {
            Logger.logError("##acquireCpuWakeLock is already exist");
            return;
        }

        cpuWakeLock = createWakeLock(context);
        cpuWakeLock.acquire();

        FileLogger.getInstance();
        FileLogger.writeEvent(System.currentTimeMillis(), Constants.nullValue, "WakeLock. sCpuWakeLock.acquire();");

    }


    public static void releaseCpuWakeLock(Context context) {
        Logger.logError("##release wakelock");

        if (cpuWakeLock != null) {
            cpuWakeLock.release();
            cpuWakeLock = null;
            // The context only decides whether the release is written to the file log; a null
            // context still releases the lock.
            if (context != null) {
                FileLogger.getInstance();
                FileLogger.writeEvent(System.currentTimeMillis(), Constants.nullValue, "WakeLock. sCpuWakeLock.releaseCpuLock();");
            }
        }
    }
}
