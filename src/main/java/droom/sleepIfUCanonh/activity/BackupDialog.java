/*
 * Backs up and restores the alarm database and three preference files through a remote store,
 * keyed by a six-digit code. Upload (view 1) deletes the files stored under the saved backup id,
 * reads alarms.db and a JSON dump of the preferences into dbBytes and prefBytes, and PUTs both
 * under a fresh code. Download (view 2) GETs both files for the typed code. Each success listener
 * writes its part locally and sets its flag, and restoreIfVerified finishes only once both flags
 * are set. All requests go through the shared Volley queue from VolleyManager and complete in
 * listener callbacks.
 */
package droom.sleepIfUCanonh.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;

import droom.sleepIfUCanonh.R;
import droom.sleepIfUCanonh.db.AlarmScheduler;
import droom.sleepIfUCanonh.internal.ActivityStack;
import droom.sleepIfUCanonh.utils.AppUtils;
import droom.sleepIfUCanonh.utils.ByteRequest;
import droom.sleepIfUCanonh.utils.Logger;
import droom.sleepIfUCanonh.utils.ToastUtils;
import droom.sleepIfUCanonh.utils.VolleyManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class BackupDialog extends Dialog {
    Context context;
    private Button okButton;
    /**
     * One shared listener serves every button; it tells them apart by view id and calls back into
     * this dialog.
     */
    View.OnClickListener clickListener = new BackupClickListener(this);
    /**
     * selectView is the starting chooser, uploadView and downloadView are its clickable panels,
     * and uploadViews and downloadViews are the hidden sections that showView reveals.
     */
    private LinearLayout selectView, uploadView, downloadView, uploadViews, downloadViews;

    /**
     * Stays null until showView(2) runs findDownloadViews, which is why restoreIfVerified checks
     * it first.
     */
    EditText codeEdit;
    private ImageButton okImageButton;
    AlertDialog.Builder alertBuilder;

    /**
     * Set by the db and pref download listeners. Whichever callback sets the second flag triggers
     * the restore.
     */
    boolean dbDownloaded, prefDownloaded;
    /**
     * Hold file contents from uploadFile until UploadRequest.getBody sends them. Type 3 fills
     * dbBytes; any other type fills prefBytes.
     */
    byte[] dbBytes, prefBytes;

    int colorScheme;
    private TextView uploadTimeText;
    private TextView backupCodeText;

    public BackupDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Dims the activity behind the dialog to 0.8 before the layout is set.
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        params.dimAmount = 0.8f;
        getWindow().setAttributes(params);
        setContentView(R.layout.backup_dialog);
        // The theme index must be read before applyColors, and findViews must run before
        // setClickListeners and applyColors, because both use the views it finds.
        colorScheme = AppUtils.getThemeIndex(context);
        findViews();
        setClickListeners();
        applyColors();
        alertBuilder = new AlertDialog.Builder(context);
        alertBuilder.setTitle(null);
        alertBuilder.setPositiveButton(null, null);
        alertBuilder.setNegativeButton(null, null);
    }

    private void applyColors() {
        okButton.setBackgroundResource(AppUtils.getOkButtonBackground(colorScheme));
        uploadView.setBackgroundResource(AppUtils.getPanelBackground(colorScheme));
        downloadView.setBackgroundResource(AppUtils.getPanelBackground(colorScheme));
    }

    private void findViews() {
        okButton = findViewById(R.id.btnOk);
        selectView = findViewById(R.id.llBackupSelect);
        uploadView = findViewById(R.id.llBackupUpload);
        downloadView = findViewById(R.id.llBackupDownload);
        uploadViews = findViewById(R.id.llUploadViews);
        downloadViews = findViewById(R.id.llDownloadViews);
    }

    /**
     * The upload and download views are looked up only when their panel is first shown, not in
     * onCreate.
     */
    private void findUploadViews() {
        uploadTimeText = findViewById(R.id.tvUploadTime);
        backupCodeText = findViewById(R.id.tvBackupCode);
    }

    private void findDownloadViews() {
        codeEdit = findViewById(R.id.etBackupCode);
        okImageButton = findViewById(R.id.ibOk);
    }

    /**
     * Needs findDownloadViews to have run first. Focusing the field lets the user type the code at
     * once.
     */
    private void setupDownloadView() {
        okImageButton.setBackgroundResource(AppUtils.getImageButtonBackground(colorScheme));
        okImageButton.setOnClickListener(clickListener);
        codeEdit.requestFocus();
    }

    /**
     * Queues deletion of the files under the saved backup id, then uploads the database and the
     * preference file under a new random code shown to the user. The delete and both uploads are
     * queued without waiting on one another.
     */
    private void startUpload() {
        int id = AppUtils.getBackupId(context);

        removeRemoteBackup(id);

        // six-digit code, matching the length the download screen accepts
        int backupCode = new SecureRandom().nextInt(900000) + 100000;
        // The code runs from 100000 to 999999; for example, a draw of 23456 gives 123456.
        backupCodeText.setText(backupCode + "");
        // 3 marks the database upload and 4 the preferences. uploadFile and UploadRequest test
        // only for 3, so 4 simply means "not the database".
        uploadFile(backupCode, getAlarmDbFile(), 3);
        uploadFile(backupCode, writePrefFile(), 4);
    }

    /**
     * Writes buildPrefsJson plus a newline into files/backup/pref and returns that file. I/O
     * errors are only printed, and the file is returned either way.
     */
    private File writePrefFile() {
        String dirpath = context.getFilesDir().getAbsolutePath()+"/backup/";
        Logger.logError("dirPath: " + dirpath);

        // 백업 디렉토리 생성
        File file = new File(dirpath);
        if( !file.exists() ) file.mkdir();
        file=new File(dirpath+"pref");
        if( !file.exists() ){
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        try {
            // The false flag opens the file in overwrite mode, so each backup replaces the
            // previous contents.
            BufferedWriter writer = new BufferedWriter(new FileWriter(file, false));
            writer.append(buildPrefsJson());
            writer.newLine();
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return file;
    }

    /**
     * Sends DELETE requests for both the .db and .pref objects under the given number. The Remove*
     * listeners only log the results, so a failed delete never stops the caller.
     */
    private void removeRemoteBackup(int backupCode) {
        String remove1 = "https://s3-ap-northeast-1.amazonaws.com/backup.android/" + backupCode + ".db";
        String remove2 = "https://s3-ap-northeast-1.amazonaws.com/backup.android/" + backupCode + ".pref";

        Logger.logError("remove url1:" + remove1);
        Logger.logError("remove url2:" + remove2);

        RequestQueue requestQueue = VolleyManager.getInstance(context).getRequestQueue();

        JsonObjectRequest removeRequest1 = new JsonObjectRequest(Request.Method.DELETE, remove1, new RemoveDbSuccessListener(this), new RemoveDbErrorListener(this));
        JsonObjectRequest removeRequest2 = new JsonObjectRequest(Request.Method.DELETE, remove2, new RemovePrefSuccessListener(this), new RemovePrefErrorListener(this));
        // 4-second timeout and zero retries, so each delete is sent once.
        removeRequest1.setRetryPolicy(new DefaultRetryPolicy(4000, 0, 1f));
        removeRequest2.setRetryPolicy(new DefaultRetryPolicy(4000, 0, 1f));
        requestQueue.add(removeRequest1);
        requestQueue.add(removeRequest2);
    }

    /**
     * Shows the backup_time label followed by the current time as year-month-day hours:minutes, in
     * the device's default time zone.
     */
    private void setUploadTime() {
        String dateFormat = "yyyy-MM-dd HH:mm";
        SimpleDateFormat sdfCurrent = new SimpleDateFormat(dateFormat);
        String currentDateStr = sdfCurrent.format(new Date(System.currentTimeMillis()));
        String uploadTimeStr = context.getString(R.string.backup_time) + " " + currentDateStr;
        uploadTimeText.setText(uploadTimeStr);
    }

    private void setClickListeners() {
        okButton.setOnClickListener(clickListener);
        uploadView.setOnClickListener(clickListener);
        downloadView.setOnClickListener(clickListener);
    }

    /**
     * Hides the chooser and reveals one section. 1 starts an upload at once and records the time;
     * 2 prepares code entry. Any other value only hides the chooser.
     */
    void showView(int viewType) {
        selectView.setVisibility(View.GONE);

        if (viewType == 1) {
            uploadViews.setVisibility(View.VISIBLE);
            // The views must be found before startUpload, which writes the new code into
            // backupCodeText.
            findUploadViews();

            startUpload();
            setUploadTime();
            // Saved as soon as the uploads are queued, not when the server confirms them.
            AppUtils.saveBackupTime(context);
        } else if (viewType == 2) {
            downloadViews.setVisibility(View.VISIBLE);

            findDownloadViews();
            setupDownloadView();
        }
    }

    /**
     * Shared by the click handler and every download failure path.
     */
    final void showWrongCodeToast() {
        Toast toast = Toast.makeText(context, R.string.wrong_backup_code, Toast.LENGTH_LONG);
        ToastUtils.replaceToast(toast);
        toast.show();
    }

    /**
     * Fetches both backup files for the typed code in parallel: the database as raw bytes through
     * ByteRequest, the preferences as a string. Either failure shows the wrong-code toast. Each
     * success sets its flag and calls restoreIfVerified.
     */
    void checkRemoteBackup(String backupCode) {
        String url1 = "https://s3-ap-northeast-1.amazonaws.com/backup.android/" + backupCode + ".db";
        String url2 = "https://s3-ap-northeast-1.amazonaws.com/backup.android/" + backupCode + ".pref";

        Logger.logError("check url1:" + url1);
        Logger.logError("check url2:" + url2);

        RequestQueue requestQueue = VolleyManager.getInstance(context).getRequestQueue();

        ByteRequest downloadDbRequest = new ByteRequest(Request.Method.GET, url1, new DbDownloadListener(this), new DbDownloadErrorListener(this), null);
        StringRequest downloadPrefRequest = new StringRequest(Request.Method.GET, url2, new PrefDownloadListener(this), new PrefDownloadErrorListener(this));
        // 10-second timeout and no retries for each download.
        downloadDbRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1f));
        downloadPrefRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1f));
        requestQueue.add(downloadDbRequest);
        requestQueue.add(downloadPrefRequest);
    }

    /**
     * Runs after each download success. The first call finds one flag false and does nothing; the
     * second performs the restore. Both files are already applied by then, because each listener
     * writes its data before setting its flag.
     */
    final void restoreIfVerified() {
        if (dbDownloaded && prefDownloaded) {
            // Queues deletion of the restored backup from the server. Skipped when codeEdit was
            // never looked up.
            if (codeEdit != null) removeRemoteBackup(Integer.parseInt(codeEdit.getText().toString()));
            // The restored alarms are set in AlarmManager before the app restarts on them.
            AlarmScheduler.updateNextAlert(context);
            // The toast goes out through context after the dialog is dismissed and the activities
            // are finished.
            restartApp();
            Toast toast = Toast.makeText(context, R.string.correct_backup_code, Toast.LENGTH_LONG);
            ToastUtils.replaceToast(toast);
            toast.show();
        }
    }

    /**
     * Dismisses the dialog, finishes every activity that ActivityStack tracks, then starts
     * MainActivity with CLEAR_TOP so the app comes back up on the main screen.
     */
    private void restartApp() {
        dismiss();
        Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        ActivityStack.getInstance().finishAll();
        context.startActivity(intent);
    }

    /**
     * Writes the downloaded bytes to files/backup/tmp.db, replacing any earlier temp file, and
     * returns the path. On any exception it returns null.
     */
    String writeTempDb(byte[] bytes) {
        String dirpath = context.getFilesDir().getAbsolutePath()+"/backup/";
        String path = null;
        try {
            File file = new File(dirpath);
            if( !file.exists() )
                file.mkdir();

            path = dirpath + "tmp.db";
            file = new File(path);

            if (!file.exists())
                file.createNewFile();

            BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(path));
            out.write(bytes);
            out.flush();
            out.close();
        } catch (Exception e) {
            Logger.logError(e.toString());
            e.printStackTrace();
            path = null;
        }

        return path;
    }

    /**
     * Reads the whole file into dbBytes (type 3) or prefBytes (other types), then queues a PUT.
     * UploadRequest reads the body from that same field when the request is sent, so the field
     * must keep these bytes until then.
     */
    private void uploadFile(final int code, File sourceFile, final int type) {
        String url;

        // A missing or empty file has length 0, so the body is empty.
        int size = (int) sourceFile.length();

        if (type == 3) dbBytes = new byte[size];
        else prefBytes = new byte[size];

        try {
            BufferedInputStream inputStream = new BufferedInputStream(new FileInputStream(sourceFile));
            // Read errors are only logged, and the upload below is queued anyway.
            if (type == 3) inputStream.read(dbBytes, 0, dbBytes.length);
            else inputStream.read(prefBytes, 0, prefBytes.length);
            inputStream.close();
        } catch(Exception e) {
            Logger.logError("sendBackupFiles, exception: " + e.toString());
        }

        if (type == 3) url = "https://s3-ap-northeast-1.amazonaws.com/backup.android/" + code + ".db";
        else url = "https://s3-ap-northeast-1.amazonaws.com/backup.android/" + code + ".pref";

        Logger.logError("send url:" + url);

        RequestQueue requestQueue = VolleyManager.getInstance(context).getRequestQueue();

        UploadRequest request = new UploadRequest(this, Request.Method.PUT, url, new UploadSuccessListener(this, type, code), new UploadErrorListener(this), type);
        // 10-second timeout and up to 2 retries, with a backoff multiplier of 1.
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 2, 1f));
        requestQueue.add(request);
    }

    /**
     * Gives the path of alarms.db in the app's database directory, whether or not the file exists
     * yet.
     */
    private File getAlarmDbFile() {
        File file = null;

        try {
            file = context.getDatabasePath("alarms.db");
        } catch (Exception e) {
            Logger.logError(e.toString());
        }

        return file;
    }

    /**
     * Flattens the default, AlarmClock and Promotion preferences into one string map serialised as
     * JSON. Each value is turned into text by concatenation, so true becomes "true" and a long
     * becomes its decimal digits. Files are merged in that order, so a key found in more than one
     * file keeps the last file's value.
     */
    private String buildPrefsJson() {
        Gson gson = new Gson();
        Map<String, String> prefMap = new HashMap<>();
        SharedPreferences defaultPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences alarmPreferences = context.getSharedPreferences("AlarmClock", 0);
        SharedPreferences promotionPreferences = context.getSharedPreferences("Promotion", 0);

        Map<String, ?> defaultPrefsMap = defaultPreferences.getAll();
        Set<String> defaultKeySet = defaultPrefsMap.keySet();
        for (String key : defaultKeySet) {
            prefMap.put(key, defaultPrefsMap.get(key) + "");
        }

        Map<String, ?> alarmPrefsMap = alarmPreferences.getAll();
        Map<String, ?> promotionPrefsMap = promotionPreferences.getAll();
        Set<String> alarmKeySet = alarmPrefsMap.keySet();
        Set<String> promotionKeySet = promotionPrefsMap.keySet();
        for (String key : alarmKeySet) {
            prefMap.put(key, alarmPrefsMap.get(key) + "");
        }

        for (String key : promotionKeySet) {
            prefMap.put(key, promotionPrefsMap.get(key) + "");
        }

        return gson.toJson(prefMap, Map.class);
    }

    /**
     * Restores only a fixed set of keys, each with the type written here. Six booleans and nine
     * strings go to the default preferences; premiumStartDate, countryCode, status and isRedeemed
     * go to Promotion; curVol goes to AlarmClock. Keys missing from the JSON are left unchanged,
     * except isRedeemed.
     */
    void restorePrefs(String jsonStr) {
        Gson gson = new Gson();
        // buildPrefsJson wrote only string values, so each entry arrives as a String.
        Map<String,String> map = gson.fromJson(jsonStr, Map.class);

        android.content.SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        // parseBoolean gives true only for "true" in any letter case; anything else is false.
        if (map.get("exit_setting") != null) editor.putBoolean("exit_setting", Boolean.parseBoolean(map.get("exit_setting")));
        if (map.get("new_gradually_increase") != null) editor.putBoolean("new_gradually_increase", Boolean.parseBoolean(map.get("new_gradually_increase")));
        if (map.get("new_output_source") != null) editor.putBoolean("new_output_source", Boolean.parseBoolean(map.get("new_output_source")));
        if (map.get("new_notification_setting") != null) editor.putBoolean("new_notification_setting", Boolean.parseBoolean(map.get("new_notification_setting")));
        if (map.get("new_power_off_setting") != null) editor.putBoolean("new_power_off_setting", Boolean.parseBoolean(map.get("new_power_off_setting")));
        if (map.get("panel_setting") != null) editor.putBoolean("panel_setting", Boolean.parseBoolean(map.get("panel_setting")));
        if (map.get("snooze_setting") != null) editor.putString("snooze_setting", map.get("snooze_setting") + "");
        if (map.get("pause_duration") != null) editor.putString("pause_duration", map.get("pause_duration") + "");
        if (map.get("auto_silence") != null) editor.putString("auto_silence", map.get("auto_silence") + "");
        if (map.get("deactivate") != null) editor.putString("deactivate", map.get("deactivate") + "");
        if (map.get("temp_unit") != null) editor.putString("temp_unit", map.get("temp_unit") + "");
        if (map.get("snooze_duration") != null) editor.putString("snooze_duration", map.get("snooze_duration") + "");
        if (map.get("dismiss_sensitivity") != null) editor.putString("dismiss_sensitivity", map.get("dismiss_sensitivity") + "");
        if (map.get("snooze_limit") != null) editor.putString("snooze_limit", map.get("snooze_limit") + "");
        if (map.get("shake_sensitivity") != null) editor.putString("shake_sensitivity", map.get("shake_sensitivity") + "");
        editor.apply();

        android.content.SharedPreferences.Editor promotionEditor = context.getSharedPreferences("Promotion", 0).edit();
        String premiumStartDateStr = map.get("premiumStartDate");
        // parseLong here and parseInt below throw on non-numeric text. The exception reaches the
        // caller after the default preferences are already applied.
        if (premiumStartDateStr != null) promotionEditor.putLong("premiumStartDate", Long.parseLong(premiumStartDateStr));
        String countryCodeStr = map.get("countryCode");
        if (countryCodeStr != null) promotionEditor.putString("countryCode", countryCodeStr);
        String statusStr = map.get("status");
        if (statusStr != null) promotionEditor.putInt("status", Integer.parseInt(statusStr));
        // Written even when the key is missing: parseBoolean(null) is false, so a backup without
        // isRedeemed clears the flag.
        promotionEditor.putBoolean("isRedeemed", Boolean.parseBoolean(map.get("isRedeemed")));
        promotionEditor.apply();

        android.content.SharedPreferences.Editor alarmEditor = context.getSharedPreferences("AlarmClock", 0).edit();
        String curVolStr = map.get("curVol");
        if (curVolStr != null) alarmEditor.putInt("curVol", Integer.parseInt(curVolStr));
        alarmEditor.apply();
    }

    /**
     * Overwrites alarms.db with the temp file in 1 KB chunks. IOExceptions reach
     * DbDownloadListener, which shows the wrong-code toast. A null path throws at new File before
     * any stream opens.
     */
    final void copyDbFile(String path) throws IOException {
        File tempFile = new File(path);
        FileInputStream inputStream = new FileInputStream(tempFile);
        String dbPath = context.getDatabasePath("alarms.db").getPath();
        OutputStream dbOutput = new FileOutputStream(dbPath);

        byte[] buffer = new byte[1024];
        int length;
        while ((length = inputStream.read(buffer))>0){
            dbOutput.write(buffer, 0, length);
        }
        dbOutput.flush();
        dbOutput.close();
        inputStream.close();
    }
}
