/*
 * Runs the photo check that dismisses an alarm by comparing a new camera shot with a stored
 * reference photo. onCreate reads the reference path, test flag and alarm id from the intent, sets
 * thresholds from the saved sensitivity, and asks for camera and storage permissions if needed. It
 * then starts a camera screen for result with request code 3. onActivityResult turns the returned
 * image into a bitmap, decodes the reference and passes both to compareBitmaps, which scores them
 * with ImageMatcher and an SVM model copied out of the app assets. Thresholds, vote criteria, the
 * repeat counter and the previous shot are static fields, so they carry from one attempt to the
 * next within the process; a pass sets DismissActivity.isDismissed before finishing.
 */
package droom.sleepIfUCanonh.activity;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.Window;
import android.widget.Toast;

import droom.sleepIfUCanonh.R;
import droom.sleepIfUCanonh.internal.ActivityStack;
import droom.sleepIfUCanonh.utils.AppUtils;
import droom.sleepIfUCanonh.utils.FileLogger;
import droom.sleepIfUCanonh.utils.ImageMatcher;
import droom.sleepIfUCanonh.utils.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import com.crashlytics.android.Crashlytics;
import org.bytedeco.javacpp.Loader;
import org.bytedeco.opencv.opencv_java;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.ml.SVM;
import org.opencv.ml.StatModel;

public class PhotoAlarmDismissActivity extends Activity {

    /**
     * Static and only cleared by compareBitmaps, and nothing in this class sets it back to true.
     * So only the first comparison in the process skips the check against the previous shot.
     */
    public static boolean firstTry = true;

    /**
     * Score cutoff used when the sizes differ, when there are few features, and for a rotated shot
     * in normal mode. Each repeat of a near-identical shot lowers it by 0.07, for example 0.82 to
     * 0.75 to 0.68. A shot that is not a repeat resets it to 0.80 rather than 0.82.
     */
    private static double similarityThreshold = 0.82;
    /**
     * Upper bound on the whole-image SVM decision value for a direct pass, so a larger value
     * accepts more shots. applySensitivity sets it, repeats add to it, and a pass resets it to
     * 0.51.
     */
    private static double svmThreshold = 0.51;
    /**
     * The fsim, hsim and vsim floors are checked before the SVM. If any whole-image score falls
     * below its floor, the result is 35 at once.
     */
    public static double fsimThreshold = 0.03;
    public static double hsimThreshold = 0.35;
    public static double vsimThreshold = 0.1;

    /**
     * Minimum number of the four quadrants that must get a negative SVM decision value. The test
     * value applies when testFlag is 1 or 2, and the normal value applies otherwise. Both return
     * to 2 when a shot is not a repeat.
     */
    public static int voteCriteriaTest = 2;
    public static int voteCriteriaNormal = 2;

    /**
     * Counts consecutive attempts whose shot scored above 0.8 against the previous shot. The
     * threshold ladders in compareBitmaps are keyed on it.
     */
    public static int sameTrialCount = 0;
    /**
     * Cleared the first time onCreate starts a camera screen and never set back here. Later
     * instances in the same process therefore do not start one from onCreate.
     */
    public static boolean launchPending = true;
    /**
     * Lets onCreate apply the saved sensitivity only once per process. Later instances keep
     * whatever thresholds compareBitmaps left.
     */
    public static boolean sensitivityPending = true;
    /**
     * Set when the preview screen returns result 31. When onCreate launches the camera, this makes
     * it choose the system capture intent instead of a preview screen.
     */
    static boolean manualCapture;
    private long timeOffset;
    /**
     * Time the camera screen was started. cleanupRecentPhotos and fetchRecentPhoto use it to
     * compute timeOffset.
     */
    private long startTime;
    /**
     * The inSampleSize from the last decode of the taken image. loadSourceBitmap reuses it for the
     * reference when isOldPic is set.
     */
    private int sampleSize;
    /**
     * Created in onActivityResult just before compareBitmaps. compareBitmaps reads results from
     * its fields after each call.
     */
    ImageMatcher imageMatcher;

    /**
     * Holds the value of the "dismiss_sensitivity" preference. Any value other than "0" or "2"
     * gets the default rules.
     */
    private String sensitivity;
    private final String lowSensitivity = "0";
    private final String defaultSensitivity = "1";
    private final String highSensitivity = "2";

    /**
     * Path of the stored reference photo that each shot is compared against.
     */
    private String photoPath;
    /**
     * A value of 1 or 2 selects the test rules throughout compareBitmaps; 0 is used when the extra
     * is absent.
     */
    private int testFlag;
    private int alarmId;
    private Bitmap capturedBitmap;
    Bitmap takenBitmap = null;
    Bitmap sourceBitmap = null;
    /**
     * Static, so the next attempt can compare its shot with this one to detect a repeated picture.
     */
    private static Bitmap previousBitmap;
    /**
     * Taken from IS_OLD_PIC. It picks the system camera and makes the reference decode use
     * sampleSize.
     */
    boolean isOldPic = false;
    String pendingPath = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Crashlytics.log("PhotoAlarmDismissActivity");
        Logger.logError("PhotoAlarmDismissActivity");

        ActivityStack.getInstance().push(this);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        Intent intent = getIntent();
        // Missing extras leave photoPath null, testFlag 0, isOldPic false and alarmId -10.
        photoPath = intent.getStringExtra("PATH");
        testFlag = intent.getIntExtra("TEST_FLAG", 0);
        isOldPic = intent.getBooleanExtra("IS_OLD_PIC", false);
        alarmId = intent.getIntExtra("ALARM_ID", -10);

        FileLogger.getInstance().writeEvent(System.currentTimeMillis(), alarmId, "PhotoAlarmDismissActivity : photo path: " + photoPath);

        // Only the first instance reads sensitivity here. Later instances leave the field null
        // until onActivityResult reads it again.
        if (sensitivityPending) {
            sensitivityPending = false;
            SharedPreferences cameraPref = PreferenceManager.getDefaultSharedPreferences(this);
            sensitivity = cameraPref.getString("dismiss_sensitivity", defaultSensitivity);
            applySensitivity();
        }

        // From API 23 on, permissions are granted at run time. Each of the three that is not yet
        // granted is collected and requested in one call.
        if(AppUtils.isMarshmallowOrLater()) {
            int hasCameraPermission = checkSelfPermission(Manifest.permission.CAMERA);
            int hasReadExtStoragePermission = checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
            int hasWriteExtStoragePermission = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            List<String> neededPermissions = new ArrayList<>();

            if (hasCameraPermission != PackageManager.PERMISSION_GRANTED) {
                neededPermissions.add(Manifest.permission.CAMERA);
            }

            if (hasReadExtStoragePermission != PackageManager.PERMISSION_GRANTED) {
                neededPermissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }

            if(hasWriteExtStoragePermission != PackageManager.PERMISSION_GRANTED) {
                neededPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }

            if (!neededPermissions.isEmpty()) {
                // 3313 is the code matched in onRequestPermissionsResult, which then starts the
                // capture; starting it here too would stack two capture screens.
                requestPermissions(neededPermissions.toArray(new String[neededPermissions.size()]), 3313);
                // Returns without starting a camera. onRequestPermissionsResult starts one once
                // the user has answered.
                return;
            }
        }

        if (launchPending) {
            launchPending = false;
            // The system capture intent returns RESULT_OK and is handled through
            // loadCapturedBitmap. The preview screens answer with 31 or 32 instead.
            if (isOldPic) {
                startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), 3);
            }
            else {
                if (manualCapture) {
                    startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), 3);
                }
                else {
                    // The reference photo's dimensions go to the preview screen as its width and
                    // height extras.
                    int previewSize[] = AppUtils.getImageSize(photoPath);
                    Intent i;

                    // Camera2PreviewActivity is used from API 23 on unless AppUtils asks for the
                    // legacy camera.
                    if(AppUtils.isMarshmallowOrLater() && !AppUtils.useLegacyCamera()) {
                        i = new Intent(this, Camera2PreviewActivity.class);
                    }
                    else {
                        i = new Intent(this, CameraPreviewActivity.class);
                    }

                    i.putExtra("width", previewSize[0]);
                    i.putExtra("height", previewSize[1]);
                    startActivityForResult(i, 3);
                }
            }
            // Recorded here so that timeOffset can later relate a photo's DATE_TAKEN to this
            // launch.
            startTime = System.currentTimeMillis();
        }

    }

    /**
     * Sets all four thresholds from sensitivity. "0" gives 0.31, 0.07, 0.4 and 0.0; "2" gives
     * 0.91, 0.02, 0.05 and -0.05; anything else gives the defaults. sensitivity must not be null
     * here. It runs from onCreate and again whenever compareBitmaps sees a shot that is not a
     * repeat.
     */
    public void applySensitivity() {
        if (sensitivity.equals(lowSensitivity)) {
            svmThreshold = 0.31;
            fsimThreshold = 0.07;
            hsimThreshold = 0.4;
            vsimThreshold = 0.0;
        }
        else if (sensitivity.equals(highSensitivity)) {
            svmThreshold = 0.91;
            fsimThreshold = 0.02;
            hsimThreshold = 0.05;
            vsimThreshold = -0.05;
        }
        else {
            svmThreshold = 0.51;
            fsimThreshold = 0.03;
            hsimThreshold = 0.35;
            vsimThreshold = 0.1;
        }

        // Test mode overrides whatever sensitivity chose, so a test always starts from an SVM
        // bound of 0.11 and the low-sensitivity floors.
        if (testFlag == 1 || testFlag == 2) {
            svmThreshold = 0.11;
            fsimThreshold = 0.07;
            hsimThreshold = 0.4;
            vsimThreshold = 0.0;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Logger.logError("onActivityResult, req:" + requestCode + ", res:" + resultCode);
        // 3 is the request code used by every camera launch in this class.
        if (requestCode == 3) {
            SharedPreferences cameraPref = PreferenceManager.getDefaultSharedPreferences(this);
            // Read again because an instance whose onCreate skipped the sensitivity step still has
            // a null field. compareBitmaps and applySensitivity both call equals on it.
            sensitivity = cameraPref.getString("dismiss_sensitivity", defaultSensitivity);

            // Asks for the system camera next time. takenBitmap stays null, so the null check
            // below finishes the activity.
            if (resultCode == 31) {
                manualCapture = true;
            } else if (resultCode == 32) {
                // The preview screen saves its shot to a file and passes the path. loadTakenBitmap
                // decodes the file and then deletes it.
                String path = data.getStringExtra("image_path");
                loadTakenBitmap(path);
            } else if (resultCode == Activity.RESULT_OK) {
                // 313 means neither a recent gallery photo nor the thumbnail extra was found, so
                // takenBitmap stays null.
                if (loadCapturedBitmap(data) != 313) {
                    takenBitmap = capturedBitmap;
                }
            } else {
                finish();
                return;
            }
            // Loads the OpenCV native libraries through JavaCPP. This has to happen before any Mat
            // is created in compareBitmaps.
            Loader.load(opencv_java.class);
            imageMatcher = new ImageMatcher();
            imageMatcher.configure(1000, 15, 1.0, getApplicationContext().getFilesDir().getAbsolutePath());

            // Covers result 31, a failed decode and a capture that returned nothing.
            if (takenBitmap == null) {
                Logger.logError("PhotoAlarmDismissActivity, takenBmp is null");
                finish();
                return;
            }

            // Runs after the taken image is loaded, because with isOldPic the reference decode
            // reuses the sampleSize that loading the taken image set.
            loadSourceBitmap();

            // compareBitmaps returns 34 for a match, 35 for a different picture, 37 for a rotated
            // picture, 38 for too few features in the taken photo and 313 when it could not run
            // (also when the reference photo is missing); 313 dismisses the alarm just as 34 does.
            int result;
            if ((result = compareBitmaps(sourceBitmap, takenBitmap)) == 313) {
                Toast.makeText(getApplicationContext(), R.string.out_of_memory, Toast.LENGTH_LONG).show();
                FileLogger.getInstance().writeEvent(System.currentTimeMillis(), alarmId, "PhotoAlarmDismissActivity : Out of Memory. Dismissing due to error");
                DismissActivity.isDismissed = true;
                finish();
                return;
            }
            else if (result == 34) {
                FileLogger.getInstance().writeEvent(System.currentTimeMillis(), alarmId, "PhotoAlarmDismissActivity : photo check pass");
                DismissActivity.isDismissed = true;
                svmThreshold = 0.51;
            } else if (result == 35) {
                FileLogger.getInstance().writeEvent(System.currentTimeMillis(), alarmId, "PhotoAlarmDismissActivity : photo check fail, diff picture");
                Toast.makeText(getApplicationContext(), R.string.photo_wrong, Toast.LENGTH_SHORT).show();
            }
            else if (result == 37) {
                FileLogger.getInstance().writeEvent(System.currentTimeMillis(), alarmId, "PhotoAlarmDismissActivity : photo orientation different");
                Toast.makeText(getApplicationContext(), R.string.wrong_cam_orientation, Toast.LENGTH_LONG).show();
            }
            else if (result == 38) {
                FileLogger.getInstance().writeEvent(System.currentTimeMillis(), alarmId, "PhotoAlarmDismissActivity : photo insufficient features");
                Toast.makeText(getApplicationContext(), R.string.focus_out_retry, Toast.LENGTH_LONG).show();
            }

            // Saved for every result that reaches this point, so the next attempt can check
            // whether the same scene was shot again. The 313 path returns before this and saves
            // nothing.
            previousBitmap = takenBitmap;
            finish();

        }
        finish();
    }


    /**
     * Returns one of the codes listed in onActivityResult. It first classifies the two sizes, then
     * adjusts the thresholds if this shot repeats the previous one, and then scores the whole
     * images. A shot of different size is judged on scores alone, too few taken features give 38,
     * and a mid range of features is judged on scores alone. With enough features on both sides,
     * floors, the SVM, orientation and quadrant votes decide.
     */
    int compareBitmaps(Bitmap sourceBmp, Bitmap takenBmp) {

        int result;
        // A reference photo that is gone or cannot be decoded leaves nothing to compare with.
        if (sourceBmp == null) return 313;

        Mat sourceMat = new Mat();
        Mat takenMat = new Mat();

        // Both bitmaps are turned into OpenCV Mats, which every scoring call below takes as input.
        ImageMatcher.bitmapToMat(sourceBmp, sourceMat);
        ImageMatcher.bitmapToMat(takenBmp, takenMat);


        // width_* hold row counts and height_* hold column counts. The quadrant bounds below use
        // them the same way, so rows and columns stay consistent.
        int width_1 = sourceMat.rows();
        int height_1 = sourceMat.cols();
        int width_2 = takenMat.rows();
        int height_2 = takenMat.cols();
        // sizeStatus: 1 same size, 2 rotated size, 3 different size
        int sizeStatus;
        Logger.logError("source width, height:" + width_1 + "," + height_1 + ", taken :" + width_2 + "," + height_2);
        // For example, a 3000x4000 reference against a 4000x3000 shot is status 2, and against a
        // 2000x1500 shot it is status 3.
        if (width_1 == width_2 && height_1 == height_2) {
            sizeStatus = 1;
        }
        else if ((width_1 == height_2 && height_1 == width_2)) {
            sizeStatus = 2;
            Logger.logError("source width, height:" + width_1 + "," + height_1 + ", taken :" + width_2 + "," + height_2);
        }
        else {
            sizeStatus = 3;
        }


        if (firstTry) {
            firstTry = false;
            FileLogger.getInstance().writeEvent(System.currentTimeMillis(), alarmId, "PhotoAlarmDismissActivity : photo check first try");

        }

        else {
            // On a later attempt, the new shot is scored against the previous one. If either score
            // is above 0.8, the attempt counts as a repeat and the thresholds below are loosened.
            if (previousBitmap != null) {

                Mat prevMat = new Mat();
                ImageMatcher.bitmapToMat(previousBitmap, prevMat);
                imageMatcher.computeScores(takenMat, prevMat);
                Logger.logError("@compared with prev pic: prev hsim:" + imageMatcher.score1 + ", vsim:" + imageMatcher.score2);
                // Each repeat adds to svmThreshold rather than setting it, so the increases pile
                // up across attempts.
                if ((imageMatcher.score2 > 0.8) || (imageMatcher.score1 > 0.8)) {
                    sameTrialCount = sameTrialCount + 1;
                    similarityThreshold = similarityThreshold - 0.07;

                    // Test mode example starting from 0.11: the first repeat adds 0.2 to reach
                    // 0.31, the second adds 0.4 to reach 0.71, and the third adds 0.4 to reach
                    // 1.11. From the fourth repeat on, each adds 1.0 (2.11 at the fourth), with
                    // vote criterion 0 and the loosest floors.
                    if (testFlag == 1 || testFlag == 2) {
                        if (sameTrialCount >= 4) {
                            voteCriteriaTest = 0;
                            fsimThreshold = 0.02;
                            hsimThreshold = 0.05;
                            vsimThreshold = -0.05;
                            svmThreshold = svmThreshold + 1.0;
                        }
                        else if (sameTrialCount >= 2) {
                            voteCriteriaTest = 0;
                            fsimThreshold = 0.03;
                            hsimThreshold = 0.35;
                            vsimThreshold = 0.1;
                            svmThreshold = svmThreshold + 0.4;
                        }
                        else if (sameTrialCount >= 1) {
                            voteCriteriaTest = 1;
                            fsimThreshold = 0.07;
                            hsimThreshold = 0.4;
                            vsimThreshold = 0.0;
                            svmThreshold = svmThreshold + 0.2;
                        }
                        else {
                            svmThreshold = svmThreshold + 0.2;
                        }
                    }
                    else {

                        // Low sensitivity example starting from 0.31. The first repeat adds 0.4 to
                        // reach 0.71. The second sets vote 1, lowers the floors to 0.02, 0.05 and
                        // -0.05, and adds 0.4 to reach 1.11. The third adds 0.7 to reach 1.81. The
                        // fourth drops the floors to 0, 0 and -0.2 and adds 1.0 to reach 2.81.
                        if (sensitivity.equals(lowSensitivity)) {
                            if (sameTrialCount >= 4) {
                                voteCriteriaNormal = 1;
                                fsimThreshold = 0.0;
                                hsimThreshold = 0.0;
                                vsimThreshold = -0.2;
                                svmThreshold = svmThreshold + 1.0;
                            }
                            else if (sameTrialCount >= 3) {
                                voteCriteriaNormal = 1;
                                fsimThreshold = 0.02;
                                hsimThreshold = 0.05;
                                vsimThreshold = -0.05;
                                svmThreshold = svmThreshold + 0.7;
                            }
                            else if (sameTrialCount >= 2) {
                                voteCriteriaNormal = 1;
                                fsimThreshold = 0.02;
                                hsimThreshold = 0.05;
                                vsimThreshold = -0.05;
                                svmThreshold = svmThreshold + 0.4;
                            }
                            else {
                                svmThreshold = svmThreshold + 0.4;
                            }
                        }
                        else if (sensitivity.equals(highSensitivity)) {
                            if (sameTrialCount >= 3) {
                                voteCriteriaNormal = 1;
                                fsimThreshold = 0.0;
                                hsimThreshold = 0.0;
                                vsimThreshold = -0.2;
                                svmThreshold = svmThreshold + 1.0;
                            }
                            else if (sameTrialCount >= 1) {
                                voteCriteriaNormal = 1;
                                fsimThreshold = 0.0;
                                hsimThreshold = 0.0;
                                vsimThreshold = -0.2;
                                svmThreshold = svmThreshold + 1.0;
                            }
                            else {
                                svmThreshold = svmThreshold + 1.0;
                            }
                        }
                        else {
                            // Default sensitivity example starting from 0.51. The first repeat
                            // sets vote 1 and adds 0.4 to reach 0.91. The second lowers the floors
                            // and adds 0.4 to reach 1.31. The third adds 0.8 to reach 2.11. The
                            // fourth uses the loosest floors and adds 1.0 to reach 3.11.
                            if (sameTrialCount >= 4) {
                                voteCriteriaNormal = 1;
                                fsimThreshold = 0.0;
                                hsimThreshold = 0.0;
                                vsimThreshold = -0.2;
                                svmThreshold = svmThreshold + 1.0;
                            }
                            else if (sameTrialCount >= 3) {
                                voteCriteriaNormal = 1;
                                fsimThreshold = 0.02;
                                hsimThreshold = 0.05;
                                vsimThreshold = -0.05;
                                svmThreshold = svmThreshold + 0.8;
                            }
                            else if (sameTrialCount >= 2) {
                                voteCriteriaNormal = 1;
                                fsimThreshold = 0.02;
                                hsimThreshold = 0.05;
                                vsimThreshold = -0.05;
                                svmThreshold = svmThreshold + 0.4;
                            }
                            else if (sameTrialCount >= 1) {
                                voteCriteriaNormal = 1;
                                svmThreshold = svmThreshold + 0.4;
                            }
                            else {
                                svmThreshold = svmThreshold + 0.4;
                            }
                        }

                    }


                } else {
                    // A shot that is not a repeat clears the whole adjustment. applySensitivity
                    // restores the floors and the SVM bound, including the test override. If
                    // previousBitmap is null on a later attempt, nothing is adjusted at all.
                    sameTrialCount = 0;
                    voteCriteriaTest = 2;
                    voteCriteriaNormal = 2;
                    similarityThreshold = 0.80;
                    applySensitivity();
                }
            }
        }

        // These whole-image values feed every branch below. score1 and score2 are read right after
        // computeScores, because the quadrant calls further down overwrite them.
        double fsimMatValue = imageMatcher.computeSimilarity(sourceMat, takenMat, 400, false);
        imageMatcher.computeScores(sourceMat, takenMat);
        double hvsimVal1 = imageMatcher.score1;
        double hvsimVal2 = imageMatcher.score2;
        int kp1Count = imageMatcher.keypoints1;
        int kp2Count = imageMatcher.keypoints2;
        int matchCount = imageMatcher.matchCount;

        String logMessage = "TestFlag:" + testFlag + ",sensitivity:" + sensitivity + ",SAME_TRIAL: " + sameTrialCount + ",fullFsimilarity : " + fsimMatValue + ",F1#:" + kp1Count + ",F2#:" + kp2Count + ",M#:" + matchCount;
        logMessage = logMessage + ",fullHsim : " + hvsimVal1 + ",fullVsim : " + hvsimVal2;
        logMessage = logMessage + ",FSIM_TH_MIN : " + fsimThreshold + ",HSIM_TH_MIN : " + hsimThreshold + ",VSIM_TH_MIN : " + vsimThreshold;

        // With sizes that are neither equal nor swapped, neither the SVM nor the quadrant split is
        // used. For example, with similarityThreshold 0.82, a score1 of 0.85 passes and scores of
        // 0.6 and 0.7 fail.
        if(sizeStatus == 3) {
            String mesg;
            Logger.logError("sizeStatus == DIFFERENT");
            Logger.logError(logMessage);
            if (hvsimVal1 > similarityThreshold || hvsimVal2 > similarityThreshold) {
                result = 34;
                mesg = "sizeStatus == DIFFERENT, RESULT_SAME, " + logMessage;
            } else {
                result = 35;
                mesg = "sizeStatus == DIFFERENT, RESULT_DIFF, " + logMessage;

            }
            FileLogger.getInstance().writeEvent(System.currentTimeMillis(), alarmId, mesg);

            return result;
        }
        else {
            // Fewer than 30 keypoints in the taken shot give 38 no matter what the other scores
            // are.
            if (kp2Count < 30) {
                String mesg;
                Logger.logError("Taken #feature < min threshold");
                Logger.logError(logMessage);
                mesg = "Taken #feature < min threshold, " + logMessage;
                FileLogger.getInstance().writeEvent(System.currentTimeMillis(), alarmId, mesg);
                result = 38;
            }
            else {
                // The SVM runs only when both images have at least 200 keypoints. Otherwise, for
                // example 150 against 500, only score1 and score2 are checked against
                // similarityThreshold.
                if (kp2Count >= 200 && kp1Count >= 200) {
                    InputStream in_s = null;
                    OutputStream out_s = null;
                    File tempFile;
                    SVM svm = null;

                    try {
                        // The model is copied from the APK assets into a temporary file because
                        // SVM.load needs a real file path. The copy is deleted once the model is
                        // loaded.
                        tempFile = File.createTempFile("svm", ".yaml");
                        byte[] buffers = new byte[1024];
                        int read;
                        in_s = getAssets().open("svmorb_350_1000_31_4rbf.yaml");
                        out_s = new FileOutputStream(tempFile);
                        while((read = in_s.read(buffers)) != -1){
                            out_s.write(buffers, 0, read);
                        }
                        in_s.close();
                        out_s.close();
                        svm = SVM.load(tempFile.getPath());
                        tempFile.delete();
                    } catch (Exception e) {
                        try { if (in_s != null) in_s.close(); if (out_s != null) out_s.close(); } catch (Exception e3) { }
                        Crashlytics.logException(e);
                        Logger.logError(e.toString());
                        Logger.logError("e1: external svm.yaml createTempFile failed. Try internal");

                        try {
                            String dirPath = getApplicationContext().getFilesDir().getAbsolutePath();
                            Logger.logError("dirPath: " + dirPath);
                            File photoConfig = new File(dirPath + "/photo_configs");
                            if (!photoConfig.exists()) {
                                photoConfig.mkdir();
                            }
                            tempFile = new File(dirPath + "/svm.yaml");
                            byte[] buffers = new byte[1024];
                            int read;
                            in_s = getAssets().open("svmorb_350_1000_31_4rbf.yaml");
                            out_s = new FileOutputStream(tempFile);
                            while ((read = in_s.read(buffers)) != -1) {
                                out_s.write(buffers, 0, read);
                            }
                            in_s.close();
                            out_s.close();
                            svm = SVM.load(tempFile.getPath());
                            tempFile.delete();
                        } catch (Exception e2) {
                            try { if (in_s != null) in_s.close(); if (out_s != null) out_s.close(); } catch (Exception e3) { }
                            Crashlytics.logException(e2);
                            e2.printStackTrace();
                            Logger.logError("e2: internal svm.yaml createTempFile failed.");
                            FileLogger.getInstance().writeEvent(System.currentTimeMillis(), alarmId, "e2: internal svm.yaml createTempFile failed: " + logMessage);
                            result = 313;
                            return result;
                        }
                    }
                    // A 1x3 float row holding fsim, score1 and score2 in that order. Each quadrant
                    // below refills the same row in the same order.
                    Mat vec = new Mat(1, 3, CvType.CV_32FC1);
                    vec.put(0, 0, fsimMatValue, hvsimVal1, hvsimVal2);
                    float classificationResult = decisionValue(svm, vec);
                    String mesg;
                    logMessage = logMessage + ",svm_result : " + classificationResult + "svm_threshold:" + svmThreshold;
                    // The floors are checked before the SVM. For example, with the default floor
                    // of 0.03, an fsim of 0.025 gives 35 even if the SVM would accept the shot.
                    if ((fsimMatValue < fsimThreshold) || (hvsimVal1 < hsimThreshold) || (hvsimVal2 < vsimThreshold)) {
                        mesg = logMessage + ", images are too different";
                        Logger.logError(mesg);
                        FileLogger.getInstance().writeEvent(System.currentTimeMillis(), alarmId, mesg);
                        result = 35;
                    }
                    else if ((classificationResult <= svmThreshold) && !(testFlag == 1 || testFlag == 2)) {
                        mesg = logMessage + ", same images";
                        Logger.logError(mesg);
                        FileLogger.getInstance().writeEvent(System.currentTimeMillis(), alarmId, mesg);
                        result = 34;
                    }
                    else {
                        // Swapped sizes give 37 unless one of these overrides applies. In test
                        // mode, score1 above 0.88 with score2 above 0.4 passes. In normal mode,
                        // similarityThreshold is below 0.8 only after a repeat has lowered it
                        // (0.82 to 0.75), and then either score above it passes.
                        if (sizeStatus == 2){ // different orientation: classify without cropping
                            Logger.logError("sizeStatus == WRONG_ORIENTATION");
                            Logger.logError(logMessage);
                            result = 37;
                            if (testFlag == 1 || testFlag == 2) {
                                if (hvsimVal1 > 0.88 && hvsimVal2 > 0.4) {
                                    result = 34;
                                }
                            }
                            else {
                                if(similarityThreshold < 0.8) {
                                    if (hvsimVal1 > similarityThreshold || hvsimVal2 > similarityThreshold) {
                                        result = 34;
                                    }
                                }
                            }
                            mesg = "sizeStatus == WRONG_ORIENTATION: " + logMessage;
                            FileLogger.getInstance().writeEvent(System.currentTimeMillis(), alarmId, mesg);
                        }
                        else {

                            // Only equal sizes reach this branch, so the reference bounds are also
                            // valid for the taken Mat. For example, with 3000 rows and 4000
                            // columns, the quadrants are rows 0 to 1500 and 1501 to 3000 by
                            // columns 0 to 2000 and 2001 to 4000. The submat ends are exclusive,
                            // so row 1500 and column 2000 fall in no quadrant.
                            int voteCount = 0;
                            // crop into 4 and check vectors
                            int rowStart = 0;
                            int rowEnd = width_1 / 2;
                            int colStart = 0;
                            int colEnd = height_1 / 2;
                            Mat mat1;
                            Mat mat2;


                            // Only the first crop is guarded. A failure here gives 313.
                            try {
                                mat1 = sourceMat.submat(rowStart, rowEnd, colStart, colEnd);
                                mat2 = takenMat.submat(rowStart, rowEnd, colStart, colEnd);
                            }
                            catch (Exception e) {
                                FileLogger.getInstance().writeEvent(System.currentTimeMillis(), alarmId, "size error: " + logMessage);
                                result = 313;
                                return result;
                            }
                            fsimMatValue = imageMatcher.computeSimilarity(mat1, mat2, 400, false);
                            imageMatcher.computeScores(mat1, mat2);
                            vec.put(0, 0, fsimMatValue, imageMatcher.score1, imageMatcher.score2);
                            // decisionValue reads the row that was just filled, so each fill must
                            // come right before its decision.
                            double classificationResult1 = decisionValue(svm, vec);

                            rowStart = 0;
                            rowEnd = width_1 / 2;
                            colStart = height_1 / 2 + 1;
                            colEnd = height_1;
                            mat1 = sourceMat.submat(rowStart, rowEnd, colStart, colEnd);
                            mat2 = takenMat.submat(rowStart, rowEnd, colStart, colEnd);

                            fsimMatValue = imageMatcher.computeSimilarity(mat1, mat2, 400, false);
                            imageMatcher.computeScores(mat1, mat2);
                            vec.put(0, 0, fsimMatValue, imageMatcher.score1, imageMatcher.score2);
                            double classificationResult2 = decisionValue(svm, vec);


                            rowStart = width_1 / 2 + 1;
                            rowEnd = width_1;
                            colStart = 0;
                            colEnd = height_1 / 2;
                            mat1 = sourceMat.submat(rowStart, rowEnd, colStart, colEnd);
                            mat2 = takenMat.submat(rowStart, rowEnd, colStart, colEnd);

                            fsimMatValue = imageMatcher.computeSimilarity(mat1, mat2, 400, false);
                            imageMatcher.computeScores(mat1, mat2);
                            vec.put(0, 0, fsimMatValue, imageMatcher.score1, imageMatcher.score2);
                            double classificationResult3 = decisionValue(svm, vec);


                            rowStart = width_1 / 2 + 1;
                            rowEnd = width_1;
                            colStart = height_1 / 2 + 1;
                            colEnd = height_1;
                            mat1 = sourceMat.submat(rowStart, rowEnd, colStart, colEnd);
                            mat2 = takenMat.submat(rowStart, rowEnd, colStart, colEnd);

                            fsimMatValue = imageMatcher.computeSimilarity(mat1, mat2, 400, false);
                            imageMatcher.computeScores(mat1, mat2);
                            vec.put(0, 0, fsimMatValue, imageMatcher.score1, imageMatcher.score2);
                            double classificationResult4 = decisionValue(svm, vec);

                            String svmScores = classificationResult1 + ", " + classificationResult2 + ", " + classificationResult3 + ", " + classificationResult4;
                            // Each quadrant with a negative decision value adds one vote, so
                            // voteCount ranges from 0 to 4.
                            if(classificationResult1 < 0)
                                voteCount++;
                            if(classificationResult2 < 0)
                                voteCount++;
                            if(classificationResult3 < 0)
                                voteCount++;
                            if(classificationResult4 < 0)
                                voteCount++;

                            logMessage = logMessage + ", ___ voteCount:" + voteCount + ", " + svmScores + ", testFlag:" + testFlag;

                            // A test passes only if the whole-image value is within svmThreshold
                            // and the votes meet voteCriteriaTest. For example, with criterion 2,
                            // two negative quadrants are enough. In normal mode the votes alone
                            // decide.
                            if(testFlag == 1 || testFlag == 2) {
                                if (classificationResult <= svmThreshold && voteCount >= voteCriteriaTest) {
                                    logMessage = logMessage + ",VOTE_CRITERIA_FOR_TEST: " + voteCriteriaTest + ",same images";
                                    result = 34;
                                } else {
                                    logMessage = logMessage + ",VOTE_CRITERIA_FOR_TEST: " + voteCriteriaTest + ",diff images";
                                    result = 35;
                                }
                            }
                            else {
                                if(voteCount >= voteCriteriaNormal) {
                                    logMessage = logMessage + ",VOTE_CRITERIA_FOR_NORMAL:" + voteCriteriaNormal + ", same images";
                                    result = 34;
                                }
                                else {
                                    logMessage = logMessage + ",VOTE_CRITERIA_FOR_NORMAL:" + voteCriteriaNormal + ", diff images";
                                    result = 35;
                                }
                            }

                            FileLogger.getInstance().writeEvent(System.currentTimeMillis(), alarmId, logMessage);
                            Logger.logError(logMessage);
                        }


                    }
                }
                else {
                    String mesg;

                    Logger.logError("Few #feature, check just HVSIM");
                    Logger.logError(logMessage);
                    // This is the same score-only check used for differing sizes, here applied
                    // when the SVM is skipped for lack of features.
                    if (hvsimVal1 > similarityThreshold || hvsimVal2 > similarityThreshold) {
                        result = 34;
                        mesg = "Few #feature, check just HVSIM, RESULT_SAME, " + logMessage;
                    } else {
                        result = 35;
                        mesg = "Few #feature, check just HVSIM, RESULT_DIFF, " + logMessage;
                        }
                    FileLogger.getInstance().writeEvent(System.currentTimeMillis(), alarmId, mesg);

                }
            }
        }

        return result;
    }

    /**
     * The SVM's decision value for one feature row; a negative value means the same scene.
     */
    private static float decisionValue(SVM svm, Mat vec) {
        Mat raw = new Mat();
        // RAW_OUTPUT makes predict write the decision function value instead of a class label. The
        // result is a 1x1 Mat read from its first channel.
        svm.predict(vec, raw, StatModel.RAW_OUTPUT);
        return (float) raw.get(0, 0)[0];
    }


    /**
     * Decodes the reference photo at photoPath. A missing or undecodable file leaves sourceBitmap
     * null, and compareBitmaps then returns 313.
     */
    private void loadSourceBitmap() {

        BitmapFactory.Options options = new BitmapFactory.Options();
        // RGB_565 uses two bytes per pixel instead of four, which halves the memory of each
        // decoded bitmap.
        options.inPreferredConfig = Bitmap.Config.RGB_565;

        if(isOldPic) {
            // Reuses the taken image's sample size. BitmapFactory treats a sampleSize that was
            // never set, and is therefore 0, as 1.
            options.inSampleSize = sampleSize;
            Logger.logError("setSourceBitmap,sampled size : " + sampleSize);
        }
        else {
            Logger.logError("setSourceBitmap,did not sampled");
        }

        this.sourceBitmap = BitmapFactory.decodeFile(photoPath, options);

    }

    private void loadTakenBitmap(String imagePath) {

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;


        // Decoded at RGB_565 with no sampling. A null result shows the out-of-memory message and
        // ends the activity.
        Bitmap takenBmp = BitmapFactory.decodeFile(imagePath, options);
        if( takenBmp == null) {
            Toast.makeText(getApplicationContext(), R.string.out_of_memory, Toast.LENGTH_LONG).show();
            finish();
        }

        this.takenBitmap = takenBmp;

        // delete file
        File delFile = new File(imagePath);
        // The file is deleted whether or not the decode worked.
        delFile.delete();

    }

    /**
     * Returns 313 only when the intent has extras but neither a recent gallery photo nor a "data"
     * thumbnail is found. With no intent or no extras, it returns 0 even if no photo was found,
     * leaving capturedBitmap null.
     */
    private int loadCapturedBitmap(Intent i) {

        Bitmap bmp;
        if(i == null || i.getExtras() == null) {
            bmp = fetchRecentPhoto();
        }
        else {
            // A gallery photo taken within the last 8 seconds is preferred. Only when there is
            // none is the "data" extra used, after being re-decoded through downsampleBitmap.
            bmp = fetchRecentPhoto();

            if(bmp == null) {
                bmp = (Bitmap) i.getExtras().get("data");
                if (bmp == null) {
                    return 313;
                }
                bmp = downsampleBitmap(bmp);
            }

            try {
                // Removes the content at the intent's data URI. Any exception is ignored so that
                // the comparison can go ahead.
                getContentResolver().delete(i.getData(), null, null);
            }
            catch (Exception e) {
            }

        }
        capturedBitmap = bmp;

        // Runs after the bitmap is in memory, so deleting the recent media entries cannot affect
        // it.
        cleanupRecentPhotos();

        return 0;
    }

    /**
     * Removes up to the last two media entries whose DATE_TAKEN is within 30 seconds of now. The
     * query is sorted by DATE_TAKEN, so the last row is the newest; column 2 is DATE_TAKEN and 4
     * is _ID, from the projection order.
     */
    public void cleanupRecentPhotos() {

        Cursor cursor = null;
        String path = android.provider.MediaStore.Images.Media.DATA;
        String date = android.provider.MediaStore.Images.Media.DATE_TAKEN;
        String id = android.provider.MediaStore.Images.Media._ID;
        String displayName = android.provider.MediaStore.Images.Media.DISPLAY_NAME;
        String size = android.provider.MediaStore.Images.Media.SIZE;
        // Stays 0 if no row is found. timeOffset is only written when a row exists.
        Long dateTaken = Long.valueOf(0);

        String[] projection = new String[] { size, displayName, date, path, id };
        Uri uri = android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        ContentResolver cr = getContentResolver();

        try {
            if (uri != null) {
                try {
                    cursor = cr.query(uri, projection, null, null, date);
                } catch (Exception e) {
                    Crashlytics.logException(e);
                }
            }

            // The newest row comes last because the query sorts by DATE_TAKEN ascending.
            if (cursor != null && cursor.moveToLast()) {

                // A row without DATE_TAKEN stops the cleanup. The finally block still closes the
                // cursor.
                if(cursor.getString(2) != null) {
                    dateTaken = Long.parseLong(cursor
                            .getString(2));
                }
                else {
                    return;
                }
                // DATE_TAKEN is in milliseconds, so 30000 means 30 seconds. A photo taken 12
                // seconds ago is deleted, and one taken 45 seconds ago is kept.
                if ((System.currentTimeMillis() - dateTaken) < 30000) {
                    cr.delete(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_id=" + cursor.getString(4), null);
                }

                // The second-newest row gets the same 30-second check, so at most two entries are
                // removed.
                if(cursor.moveToPrevious()) {

                    long previousDateTaken;
                    if(cursor.getString(2) != null) {    // check if it's null (if no photo entry)
                        previousDateTaken = Long.parseLong(cursor
                                .getString(2));
                    }
                    else {
                        return;
                    }
                    if ((System.currentTimeMillis() - previousDateTaken) < 30000) {
                        cr.delete(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_id=" + cursor.getString(4), null);
                    }

                }
                timeOffset = dateTaken - startTime;
            }
            return;
        }
        finally {
            if (cursor != null)
                cursor.close();
        }
    }
    // returns the most recent stored photo if it was taken within the last 8 seconds
    public Bitmap fetchRecentPhoto() {

        Cursor cursor = null;
        String path = android.provider.MediaStore.Images.Media.DATA;
        String orientationColumn = android.provider.MediaStore.Images.Media.ORIENTATION;
        String date = android.provider.MediaStore.Images.Media.DATE_TAKEN;
        Long dateTaken = Long.valueOf(0);

        String[] projection = new String[] { path, orientationColumn, date };
        Uri uri = android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        Bitmap recentPhoto = null;

        try {
            if (uri != null) {
                try {
                    cursor = getContentResolver().query(uri, projection, null, null, date);
                } catch (Exception e) {
                    Crashlytics.logException(e);
                }
            }

            if (cursor != null && cursor.moveToLast()) {

                // Without DATE_TAKEN, dateTaken stays 0, the age check fails, and null is
                // returned.
                if(cursor.getString(2) != null) {
                    dateTaken = Long.parseLong(cursor.getString(2));
                }
                // DATE_TAKEN is in milliseconds, so the photo must be at most 8000 ms old. For
                // example, a photo 5 seconds old is used and one 10 seconds old is not.
                if ((System.currentTimeMillis() - dateTaken) <= 8000) {


                    BitmapFactory.Options options = new BitmapFactory.Options();

                    options.inPreferredConfig = Bitmap.Config.RGB_565;
                    // The first decode keeps 1 of every 4 pixels in each dimension. If it returns
                    // null, the decode is retried at 1 in 8.
                    int sampling_size = 4;
                    int sampling_factor = 8;

                    options.inSampleSize = sampling_size;

                    recentPhoto = BitmapFactory.decodeFile(cursor.getString(0), options);
                    if (recentPhoto == null) {
                        options.inSampleSize = sampling_factor;
                        recentPhoto = BitmapFactory.decodeFile(cursor.getString(0), options);
                    }
                    // Records the last size tried, 4 or 8, even when both decodes failed.
                    sampleSize = options.inSampleSize;
                    if (recentPhoto != null) {
                        // Column 1 holds the ORIENTATION value in degrees, which rotateBitmap
                        // applies.
                        recentPhoto = rotateBitmap(recentPhoto,
                                cursor.getInt(1)); // 1 is index for orientation column
                    }

                    timeOffset = dateTaken - startTime;
                    return recentPhoto;
                }
            }
            return null;
        }
        finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * Rotates about the bitmap's centre. A degree of 0 or a null src comes back unchanged.
     */
    public Bitmap rotateBitmap(Bitmap src, int degree) {
        if (degree == 0) {
            return src;
        } else {
            if (src != null) {
                Logger.logError("PhotoAlarmDismissActivity : orientation: "+ degree);
                Matrix matrix = new Matrix();
                // setup rotation degree
                matrix.setRotate(degree, ((float) src.getWidth() / 2), ((float) src.getHeight() / 2));
                Bitmap rotated_bitmap;
                try {
                    // create new bitmap object
                    rotated_bitmap = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
                    // The source is recycled only when a new bitmap was created, so callers must
                    // use the returned reference afterwards.
                    if (src != rotated_bitmap) {
                        src.recycle();
                        src = rotated_bitmap;
                    }
                }
                catch (OutOfMemoryError e) {
                    // When memory runs out, the unrotated source is returned and the comparison
                    // goes on without rotation.
                    return src;
                }
                return src;
            } else {
                return src;
            }
        }
    }

    /**
     * Turns the camera's "data" bitmap into an RGB_565 bitmap. It encodes to PNG and decodes at
     * sample size 1, retries at 2 if the decode returns null, and falls back to 4 if that throws
     * OutOfMemoryError. sampleSize records the final value.
     */
    private Bitmap downsampleBitmap(Bitmap captured) {
        byte[] imgBuffer;
        Bitmap returnedBitmap;
        // If first try fails, try to sample the bitmap
        int sampling_size = 1;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampling_size;
        options.inPreferredConfig = Bitmap.Config.RGB_565;

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless and ignores the quality argument, so the pixels survive the round trip
        // unchanged.
        captured.compress(Bitmap.CompressFormat.PNG, 100, stream);
        imgBuffer = stream.toByteArray();

        returnedBitmap = BitmapFactory.decodeByteArray(imgBuffer, 0, imgBuffer.length, options);

        if (returnedBitmap == null) {
                Logger.logError("samplingBitmap of SECOND_SAMPLING_SIZE");
                options.inSampleSize = 2;
                options.inPreferredConfig = Bitmap.Config.RGB_565;
            try {
                returnedBitmap = BitmapFactory.decodeByteArray(imgBuffer, 0, imgBuffer.length, options);
            }
            catch (OutOfMemoryError e) {
                options.inSampleSize = 4;
                returnedBitmap = BitmapFactory.decodeByteArray(imgBuffer, 0, imgBuffer.length, options);

                Toast.makeText(getApplicationContext(), R.string.out_of_memory, Toast.LENGTH_LONG).show();
                Crashlytics.logException(e);

                // The size-4 bitmap is still returned after finish is requested. finish only ends
                // the activity once control returns to the system.
                finish();
            }

        }
        sampleSize = options.inSampleSize;

        return returnedBitmap;

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 3313: {
                boolean granted = true;
                boolean showRationale = false;
                // permissions and grantResults are parallel arrays, so index i describes the same
                // permission in both.
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        Logger.logError("Permission Granted: " + permissions[i]);
                    } else if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        Logger.logError("Permission Denied: " + permissions[i]);
                        if (permissions[i].equals(Manifest.permission.CAMERA)) {
                            // shouldShowRequestPermissionRationale returns false when the system
                            // will no longer show the dialog, for example after the user chose not
                            // to be asked again. That case is sent to handlePermissionDenied.
                            if (!shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                                showRationale = true;
                                granted = false;
                            }
                        } else if (permissions[i].equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                            if (!shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                                showRationale = true;
                                granted = false;
                            }
                        } else if (permissions[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            if (!shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                showRationale = true;
                                granted = false;
                            }
                        }
                        // Any denial clears granted, whether or not a rationale would still be
                        // shown.
                        granted = false;
                    }
                }
                if(granted) {
                    // Starts the same camera screens as onCreate. This path does not read
                    // manualCapture or change launchPending.
                    if(isOldPic) {
                        startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), 3);
                    }
                    else {
                        int previewSize[] = AppUtils.getImageSize(photoPath);
                        Intent i;
                        // This code runs only on API 23 and later, because only there were
                        // permissions requested, so only the legacy flag decides the screen.
                        if (AppUtils.useLegacyCamera()) {
                            i = new Intent(this, CameraPreviewActivity.class);
                        } else {
                            i = new Intent(this, Camera2PreviewActivity.class);
                        }

                        i.putExtra("width", previewSize[0]);
                        i.putExtra("height", previewSize[1]);
                        startActivityForResult(i, 3);
                    }
                    startTime = System.currentTimeMillis();
                }
                else if(showRationale) {
                    // Sets DismissActivity.isTaskServiceRunning and hands the permanent denial to
                    // AppUtils before finishing.
                    DismissActivity.isTaskServiceRunning = true;
                    AppUtils.handlePermissionDenied(getApplicationContext());
                    Toast.makeText(getApplicationContext(), R.string.request_permission, Toast.LENGTH_LONG).show();
                    finish();
                }
                else {
                    // A denial that can still be asked again only shows the message and finishes.
                    // The next launch will request the permissions again.
                    Toast.makeText(getApplicationContext(), R.string.request_permission, Toast.LENGTH_LONG).show();
                    finish();
                }
            }
            break;

            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
        }
    }
}
