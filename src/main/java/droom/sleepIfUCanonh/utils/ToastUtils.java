/*
 * Remembers one toast at a time. Storing a new one cancels the previous toast, and passing null
 * only cancels it.
 */
package droom.sleepIfUCanonh.utils;

import android.widget.Toast;

public class ToastUtils {

    private static Toast toast = null;

    public static void replaceToast(Toast toast) {
        if(null != ToastUtils.toast) {
            ToastUtils.toast.cancel();
        }

        ToastUtils.toast = toast;
    }
}
