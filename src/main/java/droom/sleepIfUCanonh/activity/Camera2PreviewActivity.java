package droom.sleepIfUCanonh.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Size;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import droom.sleepIfUCanonh.R;
import droom.sleepIfUCanonh.utils.AppUtils;
import droom.sleepIfUCanonh.utils.BusProvider;
import droom.sleepIfUCanonh.utils.Constants;
import droom.sleepIfUCanonh.utils.FileLogger;
import droom.sleepIfUCanonh.utils.FileUtils;
import droom.sleepIfUCanonh.utils.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * Camera capture screen on the camera2 API, with the contract of CameraPreviewActivity: result 32
 * with "image_path" (a JPEG in files/ when registering, in files/temp/ otherwise) or 31 when the
 * camera fails. It shares that screen's layout; the shot is returned without a review step.
 */
public class Camera2PreviewActivity extends Activity {
    /**
     * Held while the camera opens or closes, so the app cannot exit before the camera is closed.
     */
    Semaphore cameraOpenCloseLock = new Semaphore(1);
    CameraDevice cameraDevice;
    CameraCaptureSession captureSession;
    CaptureRequest.Builder previewRequestBuilder;
    CaptureRequest previewRequest;
    CameraCaptureSession.CaptureCallback captureCallback = new PictureCaptureCallback(this);
    Handler backgroundHandler;
    private HandlerThread backgroundThread;
    private ImageReader imageReader;
    private String cameraId;
    private Size previewSize;
    File outputFile;
    boolean useFrontCamera = false;
    int sensorOrientation;
    /**
     * 0 preview, 1 waiting for the focus lock, 2 waiting for precapture to start, 3 waiting for it
     * to end, 4 picture taken (see PictureCaptureCallback).
     */
    int captureState = 0;
    /**
     * Set once the screen is closing by its own hand (shot, back or error).
     */
    boolean finishing = false;
    View flashButton;
    TextureView textureView;
    TextureView.SurfaceTextureListener surfaceTextureListener = new CameraTextureListener(this);
    boolean flashSupported;
    /**
     * True while the torch is on.
     */
    boolean torchOn = false;
    boolean fromRegistration = false;
    private final CameraDevice.StateCallback stateCallback = new CameraDeviceStateCallback(this);
    private final ImageReader.OnImageAvailableListener imageListener = new CameraImageListener(this);
    private final View.OnClickListener clickListener = new PreviewControlsClickListener(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.logError("Camera2PreviewActivity, onCreate");
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_camera_preview);
        fromRegistration = getIntent().getBooleanExtra("from_registration", false);

        View takePicButton = findViewById(R.id.ibTakePic);
        takePicButton.setBackgroundResource(AppUtils.getShutterBackground(AppUtils.getThemeIndex(getApplicationContext())));
        takePicButton.setOnClickListener(clickListener);
        findViewById(R.id.ivRotate).setOnClickListener(clickListener);
        flashButton = findViewById(R.id.ivFlash);
        flashButton.setOnClickListener(clickListener);

        textureView = new TextureView(this);
        ((FrameLayout) findViewById(R.id.flCameraView)).addView(textureView);
        // Same places as CameraPreviewActivity.saveBitmap uses.
        outputFile = new File(fromRegistration ? FileUtils.newFilePath(this) : FileUtils.newTempFilePath(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        startBackgroundThread();
        // After a pause the surface is usually still there; otherwise the listener opens the
        // camera once it is.
        if (textureView.isAvailable()) {
            openCamera(textureView.getWidth(), textureView.getHeight());
        } else {
            textureView.setSurfaceTextureListener(surfaceTextureListener);
        }
    }

    @Override
    protected void onPause() {
        // The camera closes while its thread still runs (an open in progress releases the lock
        // there); stopping the thread then lets a picture handed to ImageSaver be written.
        closeCamera();
        stopBackgroundThread();
        super.onPause();
        // As in CameraPreviewActivity, a preview alarm ends when this screen loses the foreground
        // other than through its own buttons (DismissActivity.remoteDismiss takes the Boolean).
        if (DismissActivity.isPreview && !finishing) {
            finishing = true;
            BusProvider.getBus().post(Boolean.TRUE);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        finishing = true;
        super.onBackPressed();
    }

    private void startBackgroundThread() {
        backgroundThread = new HandlerThread("CameraBackground");
        backgroundThread.start();
        backgroundHandler = new Handler(backgroundThread.getLooper());
    }

    private void stopBackgroundThread() {
        if (backgroundThread == null) return;
        backgroundThread.quitSafely();
        try {
            backgroundThread.join();
        } catch (InterruptedException e) {
            Logger.logError(e.toString());
        }
        backgroundThread = null;
        backgroundHandler = null;
    }

    /**
     * Picks the camera facing the chosen way (else the first one), sizes the JPEG reader and the
     * preview, and opens the camera; CameraDeviceStateCallback goes on from there.
     */
    void openCamera(int width, int height) {
        CameraManager manager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
        try {
            cameraId = null;
            for (String id : manager.getCameraIdList()) {
                Integer facing = manager.getCameraCharacteristics(id).get(CameraCharacteristics.LENS_FACING);
                boolean front = facing != null && facing == CameraCharacteristics.LENS_FACING_FRONT;
                if (cameraId == null || front == useFrontCamera) {
                    cameraId = id;
                    if (front == useFrontCamera) break;
                }
            }
            CameraCharacteristics characteristics = manager.getCameraCharacteristics(cameraId);
            StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            Size pictureSize = choosePictureSize(map.getOutputSizes(ImageFormat.JPEG));
            previewSize = choosePreviewSize(map.getOutputSizes(SurfaceTexture.class), pictureSize);
            Integer orientation = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
            sensorOrientation = orientation == null ? 0 : orientation;
            Boolean flash = characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
            flashSupported = flash != null && flash;

            imageReader = ImageReader.newInstance(pictureSize.getWidth(), pictureSize.getHeight(), ImageFormat.JPEG, 2);
            imageReader.setOnImageAvailableListener(imageListener, backgroundHandler);
            configureTransform(width, height);
            if (!cameraOpenCloseLock.tryAcquire(2500, TimeUnit.MILLISECONDS)) {
                throw new RuntimeException("Time out waiting to lock camera opening.");
            }
            manager.openCamera(cameraId, stateCallback, backgroundHandler);
        } catch (Exception e) {
            // No camera, no permission, a busy camera or an interrupted wait.
            Logger.logError("openCamera, " + e.toString());
            finishWithError();
        }
    }

    /**
     * A retake matches the registered photo's size ("width"/"height", stored upright, so possibly
     * swapped), so that PhotoAlarmDismissActivity can compare the two in full. Otherwise the
     * largest size up to 1280 pixels wide is taken.
     */
    private Size choosePictureSize(Size[] sizes) {
        int width = getIntent().getIntExtra("width", 0);
        int height = getIntent().getIntExtra("height", 0);
        Size best = null;
        for (Size s : sizes) {
            if ((s.getWidth() == width && s.getHeight() == height) || (s.getWidth() == height && s.getHeight() == width)) {
                return s;
            }
            if (s.getWidth() <= 1280 && (best == null || s.getWidth() * s.getHeight() > best.getWidth() * best.getHeight())) {
                best = s;
            }
        }
        return best != null ? best : sizes[0];
    }

    /**
     * The largest preview size up to 1920 pixels wide with the picture's aspect ratio.
     */
    private Size choosePreviewSize(Size[] sizes, Size pictureSize) {
        Size best = null;
        for (Size s : sizes) {
            if (s.getWidth() <= 1920 && s.getWidth() * pictureSize.getHeight() == s.getHeight() * pictureSize.getWidth()
                    && (best == null || s.getWidth() > best.getWidth())) {
                best = s;
            }
        }
        return best != null ? best : sizes[0];
    }

    /**
     * Fits the preview buffer into the view for the current display rotation.
     */
    void configureTransform(int viewWidth, int viewHeight) {
        if (textureView == null || previewSize == null) return;
        int rotation = getWindowManager().getDefaultDisplay().getRotation();
        Matrix matrix = new Matrix();
        RectF viewRect = new RectF(0, 0, viewWidth, viewHeight);
        RectF bufferRect = new RectF(0, 0, previewSize.getHeight(), previewSize.getWidth());
        float centerX = viewRect.centerX();
        float centerY = viewRect.centerY();
        if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) {
            bufferRect.offset(centerX - bufferRect.centerX(), centerY - bufferRect.centerY());
            matrix.setRectToRect(viewRect, bufferRect, Matrix.ScaleToFit.FILL);
            float scale = Math.max((float) viewHeight / previewSize.getHeight(), (float) viewWidth / previewSize.getWidth());
            matrix.postScale(scale, scale, centerX, centerY);
            matrix.postRotate(90 * (rotation - 2), centerX, centerY);
        } else if (rotation == Surface.ROTATION_180) {
            matrix.postRotate(180, centerX, centerY);
        }
        textureView.setTransform(matrix);
    }

    /**
     * Called once the camera is open: a session with the preview surface and the JPEG reader.
     * CaptureSessionStateCallback starts the repeating preview.
     */
    void createCameraPreviewSession() {
        try {
            SurfaceTexture texture = textureView.getSurfaceTexture();
            texture.setDefaultBufferSize(previewSize.getWidth(), previewSize.getHeight());
            Surface surface = new Surface(texture);
            previewRequestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            previewRequestBuilder.addTarget(surface);
            cameraDevice.createCaptureSession(Arrays.asList(surface, imageReader.getSurface()),
                    new CaptureSessionStateCallback(this), backgroundHandler);
        } catch (Exception e) {
            Logger.logError("createCameraPreviewSession, " + e.toString());
            finishWithError();
        }
    }

    /**
     * Ends the screen with result 31, which sends the caller to its fallback (the system camera).
     */
    void finishWithError() {
        FileLogger.getInstance().writeEvent(System.currentTimeMillis(), Constants.nullValue, "camError in Camera2PreviewActivity");
        finishing = true;
        setResult(31);
        finish();
    }

    /**
     * Starts a shot by locking the focus; PictureCaptureCallback follows the states from here.
     */
    void takePicture() {
        try {
            previewRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_START);
            captureState = 1;
            captureSession.capture(previewRequestBuilder.build(), captureCallback, backgroundHandler);
        } catch (Exception e) {
            Logger.logError("takePicture, " + e.toString());
            finishWithError();
        }
    }

    void runPrecaptureSequence() {
        try {
            previewRequestBuilder.set(CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER, CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER_START);
            captureState = 2;
            captureSession.capture(previewRequestBuilder.build(), captureCallback, backgroundHandler);
        } catch (Exception e) {
            Logger.logError("runPrecaptureSequence, " + e.toString());
            finishWithError();
        }
    }

    /**
     * The still shot goes to the JPEG reader (CameraImageListener saves it) and
     * CaptureFinishCallback returns the result.
     */
    void captureStillPicture() {
        try {
            CaptureRequest.Builder builder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
            builder.addTarget(imageReader.getSurface());
            builder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
            setAutoFlash(builder);
            captureSession.stopRepeating();
            captureSession.capture(builder.build(), new CaptureFinishCallback(this), backgroundHandler);
        } catch (Exception e) {
            Logger.logError("captureStillPicture, " + e.toString());
            finishWithError();
        }
    }

    /**
     * Cancels the focus lock and returns to the plain preview.
     */
    void unlockFocus() {
        try {
            previewRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_CANCEL);
            setAutoFlash(previewRequestBuilder);
            captureSession.capture(previewRequestBuilder.build(), captureCallback, backgroundHandler);
            captureState = 0;
            captureSession.setRepeatingRequest(previewRequest, captureCallback, backgroundHandler);
        } catch (Exception e) {
            Logger.logError("unlockFocus, " + e.toString());
        }
    }

    void closeCamera() {
        try {
            cameraOpenCloseLock.acquire();
            if (captureSession != null) {
                captureSession.close();
                captureSession = null;
            }
            if (cameraDevice != null) {
                cameraDevice.close();
                cameraDevice = null;
            }
            if (imageReader != null) {
                imageReader.close();
                imageReader = null;
            }
        } catch (InterruptedException e) {
            Logger.logError("closeCamera, " + e.toString());
        } finally {
            cameraOpenCloseLock.release();
        }
    }

    void turnFlashOn() {
        setTorch(CaptureRequest.FLASH_MODE_TORCH);
    }

    void turnFlashOff() {
        setTorch(CaptureRequest.FLASH_MODE_OFF);
    }

    private void setTorch(int flashMode) {
        try {
            previewRequestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
            previewRequestBuilder.set(CaptureRequest.FLASH_MODE, flashMode);
            previewRequest = previewRequestBuilder.build();
            captureSession.setRepeatingRequest(previewRequest, captureCallback, backgroundHandler);
        } catch (Exception e) {
            Logger.logError("setTorch, " + e.toString());
        }
    }

    /**
     * Auto flash where the camera has one, except that a torch the user turned on stays on.
     */
    void setAutoFlash(CaptureRequest.Builder builder) {
        if (!flashSupported) return;
        if (torchOn) {
            builder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
            builder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_TORCH);
        } else {
            builder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH);
        }
    }

    void showToast(String message) {
        runOnUiThread(new ToastRunnable(this, this, message));
    }

    /**
     * Writes a JPEG from the camera to a file, turned upright by the sensor orientation and, for
     * the front camera, mirrored as CameraPreviewActivity does, since BitmapFactory ignores the
     * EXIF orientation when the photo is read back.
     */
    static class ImageSaver implements Runnable {
        private final byte[] bytes;
        private final File file;
        private final boolean front;
        private final int sensorOrientation;

        /**
         * The JPEG bytes are copied here and the image is given back at once, so the write does
         * not depend on the image reader staying open.
         */
        ImageSaver(Image image, File file, boolean front, int sensorOrientation) {
            if (image != null) {
                ByteBuffer buffer = image.getPlanes()[0].getBuffer();
                bytes = new byte[buffer.remaining()];
                buffer.get(bytes);
                image.close();
            } else {
                bytes = null;
            }
            this.file = file;
            this.front = front;
            this.sensorOrientation = sensorOrientation;
        }

        @Override
        public void run() {
            // acquireLatestImage returns null when no image is queued; nothing is written then.
            if (bytes == null) return;
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(file);
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
                if (bitmap == null) {
                    out.write(bytes);
                } else {
                    Matrix m = new Matrix();
                    m.postRotate(sensorOrientation);
                    if (front) m.postScale(-1f, 1f);
                    Bitmap upright = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
                    upright.compress(Bitmap.CompressFormat.JPEG, 100, out);
                }
            } catch (Exception e) {
                Logger.logError("ImageSaver, " + e.toString());
            } catch (OutOfMemoryError e) {
                Logger.logError("ImageSaver, " + e.toString());
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (Exception e) {
                        Logger.logError(e.toString());
                    }
                }
            }
        }
    }
}
