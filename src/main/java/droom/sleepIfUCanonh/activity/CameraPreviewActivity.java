/*
 * Runs a full-screen camera screen that hosts a CameraPreview view in a frame container and lets
 * the user take, accept or cancel a picture through one shared click listener. It turns captured
 * JPEG bytes into a rotated bitmap and saves it as a JPEG file. The preview is built in onCreate
 * and released in onPause and onDestroy. onResume rebuilds it through restartCamera, with
 * restartPending carrying that need across the gap and restarting guarding against a double build.
 * Leaving the foreground during a preview posts Boolean.TRUE on the event bus and finishes.
 */
package droom.sleepIfUCanonh.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import droom.sleepIfUCanonh.R;
import droom.sleepIfUCanonh.utils.AppUtils;
import droom.sleepIfUCanonh.utils.BusProvider;
import droom.sleepIfUCanonh.utils.FileUtils;
import droom.sleepIfUCanonh.utils.Logger;

import java.io.FileOutputStream;

public class CameraPreviewActivity extends Activity {
    ImageView rotateView;
    ImageView flashView;
    FrameLayout cameraViewContainer;
    ImageButton takePicButton;
    RelativeLayout loadingView;
    LinearLayout buttonLayout;
    LinearLayout buttonsContainer;
    CameraPreview cameraPreview;
    ImageView takenPicView;
    Bitmap takenBitmap;
    OrientationEventListener orientationListener;

    /**
     * Starts at -1, which mapOrientation treats like any unlisted value and maps to 90 degrees.
     */
    int orientation = -1;

    int width;
    int height;

    boolean cameraEnabled = true;
    /**
     * Set in onPause after the camera is released and cleared by onResume, which then rebuilds the
     * preview; the first onResume after onCreate sees false and keeps the preview built there.
     */
    boolean restartPending = false;
    boolean dismissing = false;
    /**
     * Read from the from_registration extra; chooses between FileUtils.newFilePath and
     * newTempFilePath in saveBitmap.
     */
    boolean fromRegistration = false;
    /**
     * True only while a CameraPreview is being built and attached, so a reentrant build call
     * cannot create a second one.
     */
    boolean restarting = false;
    boolean torchOn = false;
    /**
     * Selects the extra CameraPreview constructor argument in restartCamera and the
     * mirror-and-rotate path in rotateBitmap.
     */
    boolean frontCamera = false;

    View.OnClickListener clickListener = new PreviewClickListener(this);
    PreviewListener previewListener = new CameraErrorListener(this);
    Camera.PictureCallback pictureCallback = new PictureTakenCallback(this);


    public interface PreviewListener {
        public void onReady();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.logError("CameraPreviewActivity, onCreate");
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        int themeIndex = AppUtils.getThemeIndex(getApplicationContext());
        setContentView(R.layout.activity_camera_preview);

        // width and height default to 0 when the extras are absent and are passed unchanged to
        // every CameraPreview.
        fromRegistration = getIntent().getBooleanExtra("from_registration", false);
        width = getIntent().getIntExtra("width", 0);
        height = getIntent().getIntExtra("height", 0);

        takePicButton = findViewById(R.id.ibTakePic);
        flashView = findViewById(R.id.ivFlash);
        rotateView = findViewById(R.id.ivRotate);

        cameraViewContainer = findViewById(R.id.flCameraView);
        loadingView = findViewById(R.id.rlLoadingView);

        buttonLayout = findViewById(R.id.buttonLayout);
        buttonsContainer = findViewById(R.id.llButtons);

        ImageView cancelView = findViewById(R.id.ivCancel);
        ImageView doneView = findViewById(R.id.ivDone);
        takenPicView = findViewById(R.id.ivTakenPic);

        takePicButton.setBackgroundResource(AppUtils.getShutterBackground(themeIndex));
        doneView.setBackgroundResource(AppUtils.getIconBackground(themeIndex));

        rotateView.setOnClickListener(clickListener);
        flashView.setOnClickListener(clickListener);
        takePicButton.setOnClickListener(clickListener);
        cancelView.setOnClickListener(clickListener);
        doneView.setOnClickListener(clickListener);

        if (cameraPreview == null && !restarting) {
            restarting = true;
            cameraPreview = new CameraPreview(getApplicationContext(), 90, width, height, previewListener);
            cameraViewContainer.addView(cameraPreview);
            restarting = false;
        }
    }

    @Override
    protected void onResume() {
        Logger.logError("CameraPreviewActivity, OnResume");
        super.onResume();
        if (restartPending) {
            restartPending = false;
            restartCamera();
        }

        // The listener is created only if none exists and is dropped when the device cannot report
        // orientation, so onPause and onDestroy see null and skip disable.
        if (orientationListener == null) {
            orientationListener = new DeviceOrientationListener(this, this, SensorManager.SENSOR_DELAY_NORMAL);
            if (orientationListener.canDetectOrientation()) {
                orientationListener.enable();
            } else {
                orientationListener = null;
            }
        }
    }

    /**
     * Maps the stored orientation code to degrees: 2 gives 270, 3 gives 0, 4 gives 180, and
     * anything else, including the initial -1, gives 90.
     */
    private int mapOrientation(int orientation) {
        int result = 90;

        switch (orientation) {
            case 2:
                result = 270;
                break;
            case 3:
                result = 0;
                break;
            case 4:
                result = 180;
                break;
        }
        Logger.logError("mappingOrientation, result:" + result);
        return result;
    }

    @Override
    protected void onPause() {
        Logger.logError("CameraPreviewActivity, onPause");
        super.onPause();
        // Releasing clears cameraPreview, which is what lets restartCamera's null check pass on
        // the next onResume.
        releaseCamera();
        restartPending = true;

        if (orientationListener != null) {
            orientationListener.disable();
            orientationListener = null;
        }
        // A preview ends when this screen loses the foreground other than through its own buttons
        // (DismissActivity.remoteDismiss takes the Boolean), finishing only once. The dismissing
        // flag stops a second pass, and onBackPressed sets it too.
        DismissActivity.isTaskServiceRunning = false;
        if (DismissActivity.isPreview && !dismissing) {
            dismissing = true;
            BusProvider.getBus().post(Boolean.TRUE);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (orientationListener != null) {
            orientationListener.disable();
            orientationListener = null;
        }
        DismissActivity.isTaskServiceRunning = false;
        // releaseCamera does nothing when onPause already released the preview, since it checks
        // for null.
        releaseCamera();
    }

    @Override
    public void onBackPressed() {
        // Marks the exit as deliberate, so the onPause that follows finish does not post the
        // dismissal event.
        dismissing = true;
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
        finish();
    }

    final void restartCamera() {
        Logger.logError("restartCamera");
        if (cameraPreview == null && !restarting) {
            restarting = true;
            Logger.logError("@@@@@@@@@@@ onresume, isTaken = true@@@@@@@@@");

            // The front camera gets the extra constructor argument; onCreate always builds without
            // it.
            if (frontCamera) {
                cameraPreview = new CameraPreview(getApplicationContext(), 90, width, height, previewListener, 3);
            } else {
                cameraPreview = new CameraPreview(getApplicationContext(), 90, width, height, previewListener);
            }

            if (cameraViewContainer == null) {
                cameraViewContainer = findViewById(R.id.flCameraView);
            }
            // Clearing first keeps a stale preview view from staying under the new one.
            cameraViewContainer.removeAllViews();
            cameraViewContainer.addView(cameraPreview);
            restarting = false;
            Logger.logError("@@@@@@@@@@@ onresume, isTaken = false@@@@@@@@@");
        }
    }

    final void releaseCamera() {
        if (cameraPreview != null) {
            cameraPreview.releaseCamera();
            cameraPreview = null;
        }
    }

    /**
     * Writes the bitmap as a JPEG at quality 100 to a new path and returns that path. Any
     * exception, from choosing the path through writing, yields null, so callers must check for
     * null. try-with-resources closes the stream even when compress fails.
     */
    final String saveBitmap(Context context, Bitmap bitmap) {
        String tempFilePath = null;

        try {
            if (fromRegistration) {
                tempFilePath = FileUtils.newFilePath(context);
            } else {
                tempFilePath = FileUtils.newTempFilePath(context);
            }

            try (FileOutputStream fos = new FileOutputStream(tempFilePath)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
            }

        } catch (Exception e) {
            tempFilePath = null;
        }
        return tempFilePath;

    }

    /**
     * Decodes captured JPEG bytes with a sample size derived from the orientation read out of the
     * data, in RGB_565, which takes 2 bytes per pixel instead of 4. If decoding yields null, the
     * user is told memory ran out and the activity finishes, but null is still returned, so
     * callers must check.
     */
    Bitmap decodeSampledBitmap(byte[] data) {
        Bitmap bitmap = null;
        int orientation = AppUtils.readOrientation(data);
        BitmapFactory.Options options;
        options = new BitmapFactory.Options();
        options.inSampleSize = AppUtils.getSampleSize(orientation);
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        try {
            bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        if (bitmap == null) {
            Logger.logError("OOM in samplingBitmap");
            Toast.makeText(getApplicationContext(), R.string.out_of_memory, Toast.LENGTH_LONG).show();
            finish();
        }
        return bitmap;
    }

    /**
     * Back camera: rotates about the center by mapOrientation(orientation) degrees, so orientation
     * 4 gives 180. Front camera: mirrors horizontally by scaling x by -1, then rotates 90 degrees.
     * createBitmap places the transformed result at the origin of a new bitmap.
     */
    public Bitmap rotateBitmap(Bitmap bitmap) {
        int targetOrientation = mapOrientation(orientation);
        if (frontCamera) {
            targetOrientation = 270;
        }

        if (bitmap != null) {
            Logger.logError("rotate, orientation: " + targetOrientation);
            Bitmap newBitmap = null;
            Bitmap originBitmap = null;

            Matrix m = new Matrix();

            if (frontCamera) {
                // mirror horizontally for the front camera
                Matrix mirror = new Matrix();
                float[] values = {-1.0f, 0, 0, 0, 1.0f, 0, 0, 0, +1.0f};
                mirror.setValues(values);
                m.postConcat(mirror);
                m.postRotate(90);
            } else {
                m.setRotate(targetOrientation, (float) bitmap.getWidth() / 2, (float) bitmap.getHeight() / 2);
            }

            try {
                newBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
                // createBitmap can hand back its input unchanged, so the source is recycled only
                // when a distinct bitmap came back; otherwise the returned bitmap itself would be
                // recycled.
                if (bitmap != newBitmap) {
                    originBitmap = bitmap;
                    bitmap = newBitmap;
                    originBitmap.recycle();
                }

            } catch (OutOfMemoryError ex) {

            }
        }
        return bitmap;
    }
}
