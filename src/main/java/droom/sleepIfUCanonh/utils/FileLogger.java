/*
 * Appends text lines to one log file inside the app's internal files directory. initLogPath must
 * run first, because it creates the logs folder and stores the path in the static field that
 * appendLine and writeEntry both read. writeEntry puts a millisecond timestamp and a label from
 * the alarm number in front of each line. Once the file is over 500000 bytes, it calls
 * trimFirstLine to drop the oldest line before appending. All the work happens in static methods,
 * and getInstance returns a shared instance that holds no state of its own.
 */
package droom.sleepIfUCanonh.utils;

import android.content.Context;
import com.crashlytics.android.Crashlytics;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FileLogger {
    private static String logFilePath;
    private FileLogger() {}
    public static FileLogger getInstance() {
        return LoggerHolder.instance;
    }
    private static class LoggerHolder {
        private static final FileLogger instance = new FileLogger();
    }
    public static void initLogPath(Context context) {
        String dirPath = context.getFilesDir().getAbsolutePath();
        Logger.logError("dirPath: " + dirPath);
        File logDir = new File(dirPath + "/logs");
        if (!logDir.exists()) {
            logDir.mkdir();
        }
        // logDir is a File, so the concatenation uses its path string.
        logFilePath = logDir + "/Alarmy.log";
        Logger.logError("filepath: " + logFilePath);

    }
    public static void writeEvent(long timeInMillis, Integer alarmNumber, String str) {
        Logger.logError("StringWriter: writeToFile :" + str);
        writeEntry(timeInMillis, alarmNumber, str);
    }
    public static void appendLine(String str) {
        File file;
        Logger.logError("StringWriter: writeToFile :" + str);
        try {
            // new File throws NullPointerException when logFilePath is still null, so a call made
            // before initLogPath ends in this catch. The error is reported to Crashlytics and
            // nothing is written.
            file = new File(logFilePath);
        } catch (Exception e) {
            Crashlytics.logException(e);
            Logger.logError("StringWriter: filePath is null");
            return;
        }

        // A failed createNewFile is only printed. The FileWriter below opens with append true,
        // which also creates a missing file.
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try {
            BufferedWriter bw = new BufferedWriter(new FileWriter(file, true));
            bw.append(str);
            bw.newLine();
            bw.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    public static void writeEntry(long timeInMillis, Integer alarmNumber, String str) {
        File file;

        try {
            file = new File(logFilePath);
        } catch (Exception e) {
            Crashlytics.logException(e);
            Logger.logError("StringWriter: filePath is null");
            return;
        }

        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            // Only one line is removed before each new line is added, so a file past the limit
            // stays near 500000 bytes instead of shrinking well below it.
            if (file.length() > 500000L) {
                trimFirstLine(file.getAbsolutePath());
                Logger.logError("removed first line: size is now " + file.length());
            }
        }
        try {
            String timeString = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date(timeInMillis));
            BufferedWriter bw = new BufferedWriter(new FileWriter(file, true));
            // null must be tested first, because the comparison with 99999999 unboxes the Integer.
            // null gives EVENT, 99999999 gives PREVIEW, and any other number n gives "ALARM #n".
            if (alarmNumber == null) {
                bw.append(timeString + "\tEVENT \t" + str);
            } else if (alarmNumber == 99999999) {
                bw.append(timeString + "\tPREVIEW \t" + str);
            } else {
                bw.append(timeString + "\tALARM #" + (alarmNumber) + " \t" + str);
            }
            bw.newLine();
            bw.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the first line in place. It reads past that line, then copies each following chunk
     * of up to 1024 bytes back to where the last write ended, and cuts the file to the new length.
     * For example, with a 10-byte first line (terminator included) in a 3000-byte file, chunks of
     * 1024, 1024 and 942 bytes each move back 10 bytes, and the length is set to 2990.
     */
    public static void trimFirstLine(String filename)
    {
        try
        {
            RandomAccessFile raf = new RandomAccessFile(filename, "rw");

            //Initial write position                    
            long writePosition = raf.getFilePointer();
            raf.readLine();

            // Shift the next lines upwards.
            long readPosition = raf.getFilePointer();

            byte[] buff = new byte[1024];
            int n;
            while (-1 != (n = raf.read(buff)))
            {
                // One file pointer serves both reading and writing, so it is moved to the write
                // position before each write and back to the read position after it.
                raf.seek(writePosition);
                raf.write(buff, 0, n);

                readPosition += n;
                writePosition += n;

                raf.seek(readPosition);
            }

            raf.setLength(writePosition);
            raf.close();
        }
        catch (FileNotFoundException e)
        {
            Logger.logError("fnf exception");
            e.printStackTrace();
        }
        catch (IOException e)
        {
            Logger.logError("io exception");
            e.printStackTrace();
        }
    }
}
