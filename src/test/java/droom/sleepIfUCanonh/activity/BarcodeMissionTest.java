/*
 * Runs the barcode mission from end to end. It picks mission 4 in the alarm editor, registers
 * codes through the zxing scanner screen, renames and deletes them, and passes the premium check.
 * Then it rings the alarm and dismisses it, which only the saved code can do. Lens, a Camera
 * shadow, builds every preview frame from the BitMatrix the test puts in Lens.scene. scanInto and
 * scanToDismiss set that scene, hand the preview a surface and idle until the scanning activity
 * finishes. setUp grants the camera permission and a back camera so the scanners can open.
 */
package droom.sleepIfUCanonh.activity;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.EAN13Writer;
import com.google.zxing.qrcode.QRCodeWriter;
import com.journeyapps.barcodescanner.CaptureActivity;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

import droom.sleepIfUCanonh.R;
import droom.sleepIfUCanonh.Screens;
import droom.sleepIfUCanonh.utils.AppUtils;
import droom.sleepIfUCanonh.utils.Constants;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Job 17: the barcode/QR mission, from the editor's mission list to the dismissed alarm. */
@RunWith(RobolectricTestRunner.class)
public class BarcodeMissionTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Every media data source reports a 1000 ms duration, so the alarm sound can be prepared
        // without a real file.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // The flash feature is declared so the dismiss scanner's flash toggle can be tested.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        // A back-facing camera is registered at index 0 for the scanners to open.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
    }

    @After
    public void premiumOff() {
        // Constants.enabledCopy is static, so this reset keeps the premium state turned on by the
        // test from leaking into later tests in the same JVM.
        Constants.enabledCopy = false;
    }

    /** The scan button opens the library's scanner screen; its camera shows the code; its result goes back. */
    private static void scanInto(BarcodeSelectActivity select, BitMatrix code) throws Exception {
        // The scan button only records a start request for CaptureActivity. The test builds that
        // activity itself from the recorded intent.
        select.findViewById(R.id.settingButton).performClick();
        Intent request = shadowOf(select).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), request.getComponent().getClassName());
        Lens.scene = code;
        ActivityController<CaptureActivity> controller = Robolectric.buildActivity(CaptureActivity.class, request).setup();
        CaptureActivity capture = controller.get();
        // The window system sizes the preview's surface as the view lays it out.
        SurfaceView surface = (SurfaceView) ((DecoratedBarcodeView) capture.findViewById(
                com.google.zxing.client.android.R.id.zxing_barcode_scanner)).getBarcodeView().getChildAt(0);
        // Each round reports the surface size again and idles. The loop ends when the scanner
        // finishes after decoding, or after 500 rounds, so a code that is never decoded cannot
        // hang the test.
        for (int i = 0; i < 500 && !capture.isFinishing(); i++) {
            shadowOf(surface).getFakeSurfaceHolder().emitSurfaceChanged(PixelFormat.OPAQUE, surface.getWidth(), surface.getHeight());
            PhotoMissionTest.idle();
        }
        controller.pause().stop().destroy();
        // Delivers the scanner's result code and intent back to the select screen, as a returning
        // activity would, and that adds the scanned code to the list.
        shadowOf(select).receiveResult(request, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
    }

    private static View row(BarcodeSelectActivity select, int position) {
        ListView list = select.findViewById(R.id.lvBarcode);
        // Asks the adapter for the row view directly, so its edit and delete buttons can be
        // clicked.
        return list.getAdapter().getView(position, null, list);
    }

    /** Dismiss on the ringing screen opens the scanner, whose camera shows the code until it closes. */
    private static void scanToDismiss(ActivityController<DismissActivity> ringing, BitMatrix code) throws Exception {
        // Dismiss starts BarcodeDismissActivity. The ringing screen is paused and stopped, as it
        // would be while another activity covers it.
        ringing.get().findViewById(R.id.dismiss).performClick();
        Intent intent = shadowOf(ringing.get()).getNextStartedActivity();
        ringing.pause().stop();
        Lens.scene = code;
        ActivityController<BarcodeDismissActivity> controller = Robolectric.buildActivity(BarcodeDismissActivity.class, intent).setup();
        BarcodeDismissActivity scanner = controller.get();
        // Two clicks check that flash turns on and then off, leaving it off before scanning.
        scanner.findViewById(R.id.ivFlash).performClick();
        assertTrue(scanner.flashOn);
        scanner.findViewById(R.id.ivFlash).performClick();
        assertFalse(scanner.flashOn);
        // The window system hands the preview its surface (Robolectric draws no TextureView).
        TextureView preview = (TextureView) scanner.barcodeView.getBarcodeView().getChildAt(0);
        // The test sets a SurfaceTexture and calls the listener by hand. This stands in for the
        // window system handing over the surface, which lets the preview start.
        SurfaceTexture texture = new SurfaceTexture(0);
        preview.setSurfaceTexture(texture);
        preview.getSurfaceTextureListener().onSurfaceTextureAvailable(texture, preview.getWidth(), preview.getHeight());
        for (int i = 0; i < 500 && !scanner.isFinishing(); i++) PhotoMissionTest.idle();
        assertTrue(scanner.isFinishing());
        controller.pause().stop().destroy();
        // restart and resume bring the ringing screen back to the front after the scanner closes,
        // before its state is checked.
        ringing.restart().resume();
        Screens.settle();
    }

    @Test
    public void barcodeMissionIsPickedAndOnlyItsCodeDismisses() throws Exception {
        SetAlarmActivity editor = MathShakeMissionTest.openEditor();
        BarcodeSelectActivity select = Robolectric.buildActivity(BarcodeSelectActivity.class,
                MathShakeMissionTest.pickMission(editor, 4)).setup().get();
        // Each scan adds one stored entry, in scan order. Each entry begins with the scanned text
        // and ends with a label that starts out equal to that text.
        scanInto(select, new QRCodeWriter().encode("WAKE-UP-42", BarcodeFormat.QR_CODE, 150, 150));
        scanInto(select, new EAN13Writer().encode("4006381333931", BarcodeFormat.EAN_13, 150, 60));
        assertEquals(Arrays.asList("WAKE-UP-42QR-CODE581274QQQ92fasd1dQQQWAKE-UP-42",
                "4006381333931BARCODE581274QQQ92fasd1dQQQ4006381333931"), AppUtils.loadBarcodeList(app));
        // Renaming row 0 to "Kitchen" changes only the end of its entry.
        row(select, 0).findViewById(R.id.ivEdit).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.etLabel)).setText("Kitchen");
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        // Deleting row 1 and confirming leaves a single entry.
        row(select, 1).findViewById(R.id.ivDelete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        assertEquals(Collections.singletonList("WAKE-UP-42QR-CODE581274QQQ92fasd1dQQQKitchen"), AppUtils.loadBarcodeList(app));
        ((ListView) select.findViewById(R.id.lvBarcode)).performItemClick(null, 0, 0);

        // While not premium, OK is refused: an upgrade toast and a PremiumUpgradeDialog appear,
        // and the screen stays open.
        select.findViewById(R.id.btnOk).performClick();
        assertEquals(select.getString(R.string.have_to_upgrade), ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog() instanceof PremiumUpgradeDialog);
        assertFalse(select.isFinishing());
        ShadowDialog.getLatestDialog().dismiss();
        // After the premium state is updated and the app state reloaded, the same OK finishes the
        // screen.
        AppUtils.updatePremiumState(app, 0);
        AppUtils.initAppState(app);
        select.findViewById(R.id.btnOk).performClick();
        assertTrue(select.isFinishing());
        // The mission dialog that turnOff returns has item 4, the barcode mission, checked.
        assertEquals(4, MathShakeMissionTest.turnOff(editor).getCheckedItem());

        ActivityController<DismissActivity> ringing = MathShakeMissionTest.saveAndRing(editor);
        // The ringing screen shows the label of the chosen code.
        assertEquals("Kitchen", ((TextView) ringing.get().findViewById(R.id.tvBarcodeName)).getText().toString());
        // A different QR text, "WAKE-UP-43", gets the code_not_match toast. The ringing screen
        // neither finishes nor starts another activity.
        scanToDismiss(ringing, new QRCodeWriter().encode("WAKE-UP-43", BarcodeFormat.QR_CODE, 150, 150));
        assertEquals(app.getString(R.string.code_not_match), ShadowToast.getTextOfLatestToast());
        assertFalse(ringing.get().isFinishing());
        assertNull(shadowOf(ringing.get()).getNextStartedActivity());
        // Scanning the registered "WAKE-UP-42" dismisses the alarm.
        scanToDismiss(ringing, new QRCodeWriter().encode("WAKE-UP-42", BarcodeFormat.QR_CODE, 150, 150));
        MathShakeMissionTest.assertDismissed(ringing.get());
    }

    /** The device's camera: each preview frame shows the scene (a code on white) in its middle, in NV21. */
    @Implements(Camera.class)
    public static class Lens extends ShadowCamera {
        /**
         * The frame builder reads this static field on every call, so it must be set before the
         * scanner activity starts its preview.
         */
        static BitMatrix scene;
        @RealObject Camera camera;

        @Implementation
        protected void setOneShotPreviewCallback(Camera.PreviewCallback callback) {
            // The frame takes the preview size the scanner set, and left and top center the code
            // in it. For example, a 640 by 480 preview with the 150 by 150 QR gives left 245 and
            // top 165.
            Camera.Size size = camera.getParameters().getPreviewSize();
            int w = size.width, h = size.height, left = (w - scene.getWidth()) / 2, top = (h - scene.getHeight()) / 2;
            // An NV21 frame is a w*h luma plane followed by a chroma plane half that size, hence
            // w*h*3/2 bytes. Filling with 128 sets the chroma to neutral.
            byte[] frame = new byte[w * h * 3 / 2];
            Arrays.fill(frame, (byte) 128);
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    // Only the luma plane is written: ink pixels are 0 on a 255 background. The
                    // bounds checks keep x-left and y-top inside the matrix before get is called.
                    boolean ink = x >= left && y >= top && x - left < scene.getWidth() && y - top < scene.getHeight() && scene.get(x - left, y - top);
                    frame[y * w + x] = ink ? 0 : (byte) 255;
                }
            }
            // The frame goes straight to the one-shot callback, so each preview request from the
            // decoder gets one frame.
            callback.onPreviewFrame(frame, camera);
        }
    }
}
