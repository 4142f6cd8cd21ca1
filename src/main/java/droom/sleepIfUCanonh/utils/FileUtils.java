/*
 * Builds file paths named by the current time in the app's files directory or in its temp
 * subfolder, and deletes the entries inside that temp folder.
 */
package droom.sleepIfUCanonh.utils;

import android.content.Context;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FileUtils {
    public static String newFilePath (Context context) {
       String dirPath = context.getFilesDir().getAbsolutePath();
       Logger.logError(dirPath);
       File dir = new File(dirPath);
       if (!dir.exists()) {
           dir.mkdir();
       }
       // The pattern gives ten digits, month, day, hour, minute and second, so two calls within
       // the same second return the same path.
       String timeString = new SimpleDateFormat("MMddHHmmss").format(new Date());
       return dir + "/" + timeString;
    }
    public static String newTempFilePath(Context context) {
        String dirPath = context.getFilesDir().getAbsolutePath();
        Logger.logError(dirPath);
        File dir = new File(dirPath + "/temp");
        if (!dir.exists()) {
            dir.mkdir();
        }
        String timeString = new SimpleDateFormat("MMddHHmmss").format(new Date());
        return dir + "/" + timeString;
    }
    public static void clearTempFiles (Context context) {
        String dirPath = context.getFilesDir().getAbsolutePath();
        Logger.logError(dirPath);
        File dir = new File(dirPath + "/temp");
        if (dir.exists()) {
            File[] files = dir.listFiles();
            // Each entry directly inside temp is deleted, and the temp folder itself is kept.
            for (File f : files) {
                f.delete();
                Logger.logError("deleted");
            }
        }
    }
}
