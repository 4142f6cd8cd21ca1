/*
 * Tests the photo mission on Robolectric with a faked back camera and real OpenCV matching. The
 * long test follows the whole path: the editor's mission list, registering a photo through shoot,
 * picking it again, saving, firing the alarm by hand, then taking a wrong and a matching scene at
 * the ringing screen. The other tests call ImageMatcher directly or build one screen to check a
 * missing photo, the display size and deletion. scene draws repeatable JPEGs from a seed; shoot
 * drives Camera2PreviewActivity and returns its result to the caller. The static CameraSensor.shot
 * is set by shoot just before the shutter and read back by JpegPlane, and AlarmSettings carries
 * the chosen photo path between screens.
 */
package droom.sleepIfUCanonh.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.HighSpeedVideoConfiguration;
import android.hardware.camera2.params.StreamConfiguration;
import android.hardware.camera2.params.StreamConfigurationDuration;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.os.Handler;
import android.os.Looper;
import android.view.ContextMenu;
import android.view.Surface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import org.bytedeco.javacpp.Loader;
import org.bytedeco.opencv.opencv_java;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowCameraCaptureSessionImpl;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowImageReader;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.TotalCaptureResultBuilder;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

import org.opencv.core.Mat;

import javax.imageio.ImageIO;

import droom.sleepIfUCanonh.R;
import droom.sleepIfUCanonh.activity.preference.TurnOffPreference;
import droom.sleepIfUCanonh.db.Alarm;
import droom.sleepIfUCanonh.internal.AlarmKlaxon;
import droom.sleepIfUCanonh.utils.AlarmSettings;
import droom.sleepIfUCanonh.utils.ImageMatcher;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 16: the photo mission, registered in the editor and dismissed by a matching shot. The
 * device's camera is CameraSensor and JpegPlane (named in robolectric.properties, so that all tests
 * keep one sandbox, the only one where OpenCV's native library can load).
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoMissionTest {

    @Test
    public void registerPhotoThenDismissOnlyWithTheSameScene() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Camera and storage permissions are granted up front so no screen stops to ask for them.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The camera service must list a back camera before the capture screen opens.
        addBackCamera(app);
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));

        // Editor, mission list, photo: no saved photo yet, so the camera registers one.
        SetAlarmActivity editor = Robolectric.buildActivity(SetAlarmActivity.class).setup().get();
        TurnOffPreference mission = (TurnOffPreference) editor.findPreference("turnOffMode");
        ListView prefs = editor.getListView();
        // The turn-off preference is found by identity in the editor's list and clicked to open
        // the mission dialog.
        for (int i = 0; i < prefs.getAdapter().getCount(); i++) {
            if (prefs.getAdapter().getItem(i) == mission) prefs.performItemClick(null, i, i);
        }
        idle();
        ListView missions = mission.getDialog().findViewById(android.R.id.list);
        // Row 1 of the mission list is the photo mission.
        missions.performItemClick(null, 1, 1);
        SelectPictureActivity select = Robolectric.buildActivity(SelectPictureActivity.class,
                shadowOf(editor).getNextStartedActivity()).setup().get();
        assertEquals(View.VISIBLE, select.findViewById(R.id.thereIsNoPicture).getVisibility());
        // With no saved picture, the settings button starts the camera, and shoot completes that
        // capture.
        select.findViewById(R.id.settingButton).performClick();
        shoot(select, scene(1, 0));
        // The registered photo's path is now the mission's turn-off value and points to a file
        // that exists.
        String photo = AlarmSettings.getInstance().getTurnOffValue();
        assertTrue(select.isFinishing() && new File(photo).exists());
        // Picked again, the screen lists the saved photo, and a tap chooses it.
        missions.performItemClick(null, 1, 1);
        select = Robolectric.buildActivity(SelectPictureActivity.class, shadowOf(editor).getNextStartedActivity()).setup().get();
        assertEquals(1, select.gridView.getAdapter().getCount());
        // Tapping the single listed picture chooses it and closes the screen with the same path.
        select.gridView.performItemClick(null, 0, 0);
        assertTrue(select.isFinishing());
        assertEquals(photo, AlarmSettings.getInstance().getTurnOffValue());
        mission.getDialog().findViewById(R.id.dialogOk).performClick();
        editor.findViewById(R.id.alarm_save).performClick();
        idle();

        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // The alarm manager only records the alarm, so its saved intent is broadcast directly to
        // make it fire.
        app.sendBroadcast(shadowOf(shadowOf(am).getNextScheduledAlarm().operation).getSavedIntent());
        // Up to 300 rounds of idle-and-sleep wait until a service start has been recorded.
        for (int i = 0; i < 300 && shadowOf(app).peekNextStartedService() == null; i++) idle();
        Robolectric.buildService(AlarmKlaxon.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        ActivityController<DismissActivity> ring = Robolectric.buildActivity(DismissActivity.class,
                shadowOf(app).getNextStartedActivity()).setup();
        assertEquals(1, ring.get().alarm.turnOffMode);
        assertEquals(photo, ring.get().alarm.photoPath);

        // Another scene is refused and the screen says so; the alarm rings on.
        takeAtRing(ring, scene(2, 0));
        assertEquals(app.getString(R.string.photo_wrong), ShadowToast.getTextOfLatestToast());
        assertFalse(DismissActivity.isDismissed || ring.get().isFinishing());
        // The same scene, taken from a little aside, dismisses the alarm.
        takeAtRing(ring, scene(1, 12));
        assertTrue(ring.get().isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * ImageMatcher on real pictures: the same scene from aside scores high on features and
     * histograms, another scene low; its ORB settings file is read (more keypoints than ORB's
     * default 500); a featureless shot has too few keypoints to be registered.
     */
    @Test
    public void imageMatcherTellsTheSameSceneFromAnother() throws Exception {
        // OpenCV's native library must be loaded before any Mat is created.
        Loader.load(opencv_java.class);
        ImageMatcher matcher = new ImageMatcher();
        matcher.configure(1000, 15, 1.0, RuntimeEnvironment.getApplication().getFilesDir().getPath());
        Mat desk = mat(scene(1, 0)), deskAside = mat(scene(1, 12)), shelf = mat(scene(2, 0));
        assertTrue(matcher.computeSimilarity(desk, deskAside, 400, false) > 0.8);
        // keypoints1 is read after the similarity call that fills it.
        assertTrue(matcher.keypoints1 > 500);
        matcher.computeScores(desk, deskAside);
        assertTrue(matcher.score1 > 0.9 && matcher.score2 > 0.9);
        assertTrue(matcher.computeSimilarity(desk, shelf, 400, false) < 0.6);
        matcher.computeScores(desk, shelf);
        assertTrue(matcher.score1 < 0.35);
        // A plain grey frame has almost no corners, so it yields under 30 keypoints.
        Bitmap blank = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        blank.eraseColor(Color.GRAY);
        assertTrue(matcher.countKeypoints(blank) < 30);
    }

    /** A reference photo gone since the alarm was set ends the photo check as an error dismissal. */
    @Test
    public void missingReferencePhotoDismissesInsteadOfCrashing() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File shot = new File(app.getCacheDir(), "shot.jpg");
        Files.write(shot.toPath(), scene(1, 0));
        // isDismissed is static and shared across tests, so it is cleared first.
        DismissActivity.isDismissed = false;
        ShadowBitmapFactory.setAllowInvalidImageData(false); // a missing file decodes to null, as on a device
        Intent intent = new Intent(app, PhotoAlarmDismissActivity.class)
                .putExtra("PATH", new File(app.getFilesDir(), "0101000000").getPath());
        PhotoAlarmDismissActivity check = Robolectric.buildActivity(PhotoAlarmDismissActivity.class, intent).setup().get();
        // The camera's answer is handed to the check directly, with result code 32 and the path of
        // the shot written above.
        shadowOf(check).receiveResult(new Intent(app, Camera2PreviewActivity.class), 32,
                new Intent().putExtra("image_path", shot.getPath()));
        assertTrue(DismissActivity.isDismissed && check.isFinishing());
        assertEquals(app.getString(R.string.out_of_memory), ShadowToast.getTextOfLatestToast());
    }

    /** A registered photo already of the ringing screen's picture size is shown, not recycled. */
    @Test
    public void ringingScreenShowsAPhotoOfExactlyItsPictureSize() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        File photo = new File(app.getFilesDir(), "0101000000");
        // An empty 230 × 230 JPEG, of exactly the size the ringing screen shows.
        ImageIO.write(new BufferedImage(230, 230, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        Alarm alarm = new Alarm();
        alarm.alarmId = 1;
        alarm.turnOffMode = 1;
        alarm.photoPath = photo.getPath();
        DismissActivity ring = Robolectric.buildActivity(DismissActivity.class,
                new Intent(app, DismissActivity.class).putExtra("intent.extra.alarm.droom.sleepIfUCanonh", alarm)).setup().get();
        assertEquals(230, ring.photoSize);
        ImageView shown = ring.findViewById(R.id.registeredPicture);
        assertFalse(((BitmapDrawable) shown.getDrawable()).getBitmap().isRecycled());
    }

    /** Deleting (long press) the picture just before the selected one leaves the selection alone. */
    @Test
    public void deletingThePictureBeforeTheSelectedOneKeepsTheSelection() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        // Three pictures from three different scenes, named with a shared prefix so the filter
        // below finds them.
        for (int i = 0; i < 3; i++) Files.write(new File(dir, "010100000" + i).toPath(), scene(i + 1, 0));
        File[] pictures = dir.listFiles((d, name) -> name.startsWith("010100000"));
        // The second listed file is made the selected picture.
        AlarmSettings.getInstance().setTurnOffValue(pictures[1].getPath());
        SelectPictureActivity select = Robolectric.buildActivity(SelectPictureActivity.class).setup().get();
        select.onContextItemSelected(new RoboMenuItem() {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                // The context menu info points at adapter position 0, so the picture at position 0
                // is the one deleted.
                return new AdapterView.AdapterContextMenuInfo(null, 0, 0);
            }
        });
        assertEquals(pictures[1].getPath(), AlarmSettings.getInstance().getTurnOffValue());
        assertEquals(Arrays.asList(pictures[1].getName(), pictures[2].getName()), select.fileNames);
    }

    static Mat mat(byte[] jpeg) {
        Mat mat = new Mat();
        // The JPEG is decoded to a Bitmap, which ImageMatcher turns into the Mat.
        ImageMatcher.bitmapToMat(BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length), mat);
        return mat;
    }

    /** A tap on the ringing screen's photo opens the photo check, which takes a picture of the scene. */
    static void takeAtRing(ActivityController<DismissActivity> ring, byte[] scene) throws Exception {
        // Tapping the registered picture starts the photo check, which is built from that recorded
        // intent.
        ring.get().findViewById(R.id.registeredPicture).performClick();
        PhotoAlarmDismissActivity check = Robolectric.buildActivity(PhotoAlarmDismissActivity.class,
                shadowOf(ring.get()).getNextStartedActivity()).setup().get();
        shoot(check, scene);
        assertTrue(check.isFinishing());
        // The ringing screen is paused and resumed, as it would be around the check screen, and
        // the looper is then drained.
        ring.pause().resume();
        idle();
    }

    /** The capture screen the caller opened gets its preview surface; its shutter takes the scene. */
    static void shoot(Activity caller, byte[] scene) throws Exception {
        // startActivityForResult is recorded in the plain started list as well, so that copy is
        // dropped first to keep later getNextStartedActivity calls on the caller clean.
        shadowOf(caller).getNextStartedActivity();
        ShadowActivity.IntentForResult request = shadowOf(caller).getNextStartedActivityForResult();
        // On SDK 35 the code picks the camera2 screen.
        assertEquals(Camera2PreviewActivity.class.getName(), request.intent.getComponent().getClassName());
        ActivityController<Camera2PreviewActivity> controller =
                Robolectric.buildActivity(Camera2PreviewActivity.class, request.intent).setup();
        Camera2PreviewActivity camera = controller.get();
        // The window system hands the preview its surface (Robolectric draws no TextureView).
        SurfaceTexture texture = new SurfaceTexture(0);
        camera.textureView.setSurfaceTexture(texture);
        // The listener is called by hand with a 720 × 960 surface so the screen starts opening the
        // camera.
        camera.textureView.getSurfaceTextureListener().onSurfaceTextureAvailable(texture, 720, 960);
        // Camera set-up crosses threads, so up to 500 rounds of idling wait for the capture
        // session.
        for (int i = 0; i < 500 && camera.captureSession == null; i++) idle();
        // The scene must be in place before the shutter, because JpegPlane reads it when the image
        // is fetched.
        CameraSensor.shot = scene;
        camera.findViewById(R.id.ibTakePic).performClick();
        for (int i = 0; i < 500 && !camera.isFinishing(); i++) idle();
        // The camera screen is torn down before its result is given back to the caller, with its
        // own result code and intent.
        controller.pause().stop().destroy();
        shadowOf(caller).receiveResult(request.intent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        idle();
    }

    static void idle() throws InterruptedException {
        // The main looper is drained, then a short sleep gives other threads time to post their
        // next work.
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(10);
    }

    /** A scene of coloured shapes from a seed, seen through a camera moved by shift pixels. */
    static byte[] scene(long seed, int shift) throws Exception {
        BufferedImage image = new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        Random random = new Random(seed);
        // The seed fixes the background and all 80 shapes, so equal seeds give the same scene.
        g.setColor(new java.awt.Color(random.nextInt(0xffffff)));
        g.fillRect(0, 0, 640, 480);
        // The translate comes after the background fill, so only the shapes move: a shift of 12
        // moves them 12 pixels right and 6 down.
        g.translate(shift, shift / 2);
        for (int i = 0; i < 80; i++) {
            g.setColor(new java.awt.Color(random.nextInt(0xffffff)));
            int x = random.nextInt(640), y = random.nextInt(480), w = 10 + random.nextInt(90), h = 10 + random.nextInt(90);
            // Every third shape is an oval and the rest are rectangles, giving both curved and
            // straight edges for features.
            if (i % 3 == 0) g.fillOval(x, y, w, h);
            else g.fillRect(x, y, w, h);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    static void addBackCamera(Context context) {
        // Both output formats are offered at 640 × 480 only; every other configuration list is
        // empty.
        StreamConfiguration[] sizes = {new StreamConfiguration(0x21, 640, 480, false), new StreamConfiguration(0x22, 640, 480, false)};
        StreamConfiguration[] none = {};
        StreamConfigurationDuration[] n = {};
        CameraCharacteristics back = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(back).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        shadowOf(back).set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, new StreamConfigurationMap(sizes, n, n,
                none, n, n, none, n, n, none, n, n, none, n, n, new HighSpeedVideoConfiguration[0], null, false));
        // The camera is added under id "0", facing back.
        shadowOf((CameraManager) context.getSystemService(Context.CAMERA_SERVICE)).addCamera("0", back);
    }

    /** The device's camera: a capture completes on its handler; one aimed at the JPEG reader fills it. */
    @Implements(className = "android.hardware.camera2.impl.CameraCaptureSessionImpl", isInAndroidSdk = false)
    public static class CameraSensor extends ShadowCameraCaptureSessionImpl {
        /**
         * Set by shoot before the shutter and read by JpegPlane.
         */
        static byte[] shot;
        /**
         * The real session is what gets passed back to the capture callback.
         */
        @RealObject CameraCaptureSession session;

        @Implementation
        protected int capture(final CaptureRequest request, final CameraCaptureSession.CaptureCallback callback, Handler handler) {
            for (Surface target : request.getTargets()) {
                // Each target whose class is not exactly Surface gets an empty frame locked and
                // posted, so its reader sees an image.
                if (target.getClass() != Surface.class) target.unlockCanvasAndPost(target.lockCanvas(null));
            }
            // Completion is posted to the caller's handler rather than called directly, and 1 is
            // returned as the capture's sequence id.
            handler.post(() -> callback.onCaptureCompleted(session, request, TotalCaptureResultBuilder.newBuilder().build()));
            return 1;
        }
    }

    /** The reader's image holds the shot as its one JPEG plane. */
    @Implements(className = "android.media.ImageReader$SurfaceImage", isInAndroidSdk = false)
    public static class JpegPlane extends ShadowImageReader.ShadowSurfaceImage {
        @Implementation
        protected Image.Plane[] getPlanes() {
            // A new buffer wraps the current shot on each call, so a shot set after the reader
            // opened is still the one returned; both strides are zero for the single compressed
            // plane.
            return new Image.Plane[] {new Image.Plane() {
                public int getRowStride() { return 0; }
                public int getPixelStride() { return 0; }
                public ByteBuffer getBuffer() { return ByteBuffer.wrap(CameraSensor.shot); }
            }};
        }
    }
}
