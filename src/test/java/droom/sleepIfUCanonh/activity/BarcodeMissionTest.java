package droom.sleepIfUCanonh.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DefaultDecoderFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.HashMap;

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
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
    }

    @After
    public void premiumOff() {
        Constants.enabledCopy = false;
    }

    /** A code as the scanner reads it: drawn by zxing's encoder into a bitmap, read by the scanner's decoder. */
    static BarcodeResult scan(String text, BarcodeFormat format) throws Exception {
        BitMatrix matrix = new MultiFormatWriter().encode(text, format, 240, 240);
        int w = matrix.getWidth(), h = matrix.getHeight();
        int[] pixels = new int[w * h];
        for (int i = 0; i < pixels.length; i++) pixels[i] = matrix.get(i % w, i / w) ? Color.BLACK : Color.WHITE;
        Bitmap image = Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
        image.getPixels(pixels, 0, w, 0, 0, w, h);
        return new BarcodeResult(new DefaultDecoderFactory().createDecoder(new HashMap<DecodeHintType, Object>())
                .decode(new RGBLuminanceSource(w, h, pixels)), null);
    }

    /** The header's camera button, then the scanner screen returns the code as its result. */
    private static void scanInto(BarcodeSelectActivity select, String text, BarcodeFormat format) throws Exception {
        select.findViewById(R.id.settingButton).performClick();
        Intent request = shadowOf(select).getNextStartedActivity();
        shadowOf(select).receiveResult(request, Activity.RESULT_OK, CaptureManager.resultIntent(scan(text, format), null));
    }

    private static View row(BarcodeSelectActivity select, int position) {
        ListView list = select.findViewById(R.id.lvBarcode);
        return list.getAdapter().getView(position, null, list);
    }

    /** Dismiss on the ringing screen opens the scanner, which reads the given code and closes. */
    private static void scanToDismiss(ActivityController<DismissActivity> ringing, String text) throws Exception {
        ringing.get().findViewById(R.id.dismiss).performClick();
        Intent intent = shadowOf(ringing.get()).getNextStartedActivity();
        ringing.pause().stop();
        BarcodeDismissActivity scanner = Robolectric.buildActivity(BarcodeDismissActivity.class, intent).setup().get();
        scanner.findViewById(R.id.ivFlash).performClick();
        assertTrue(scanner.flashOn);
        scanner.findViewById(R.id.ivFlash).performClick();
        assertFalse(scanner.flashOn);
        Field callback = BarcodeView.class.getDeclaredField("callback");
        callback.setAccessible(true);
        ((BarcodeCallback) callback.get(scanner.barcodeView.getBarcodeView())).barcodeResult(scan(text, BarcodeFormat.QR_CODE));
        assertTrue(scanner.isFinishing());
        ringing.restart().resume();
        Screens.settle();
    }

    @Test
    public void barcodeMissionIsPickedAndOnlyItsCodeDismisses() throws Exception {
        SetAlarmActivity editor = MathShakeMissionTest.openEditor();
        BarcodeSelectActivity select = Robolectric.buildActivity(BarcodeSelectActivity.class,
                MathShakeMissionTest.pickMission(editor, 4)).setup().get();
        scanInto(select, "WAKE-UP-42", BarcodeFormat.QR_CODE);
        scanInto(select, "4006381333931", BarcodeFormat.EAN_13);
        row(select, 0).findViewById(R.id.ivEdit).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.etLabel)).setText("Kitchen");
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        row(select, 1).findViewById(R.id.ivDelete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        assertEquals(Collections.singletonList("WAKE-UP-42QR-CODE581274QQQ92fasd1dQQQKitchen"), AppUtils.loadBarcodeList(app));
        ((ListView) select.findViewById(R.id.lvBarcode)).performItemClick(null, 0, 0);

        select.findViewById(R.id.btnOk).performClick();
        assertEquals(select.getString(R.string.have_to_upgrade), ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog() instanceof PremiumUpgradeDialog);
        assertFalse(select.isFinishing());
        ShadowDialog.getLatestDialog().dismiss();
        AppUtils.updatePremiumState(app, 0);
        AppUtils.initAppState(app);
        select.findViewById(R.id.btnOk).performClick();
        assertTrue(select.isFinishing());
        assertEquals(4, MathShakeMissionTest.turnOff(editor).getCheckedItem());

        ActivityController<DismissActivity> ringing = MathShakeMissionTest.saveAndRing(editor);
        assertEquals("Kitchen", ((TextView) ringing.get().findViewById(R.id.tvBarcodeName)).getText().toString());
        scanToDismiss(ringing, "WAKE-UP-43");
        assertEquals(app.getString(R.string.code_not_match), ShadowToast.getTextOfLatestToast());
        assertFalse(ringing.get().isFinishing());
        assertNull(shadowOf(ringing.get()).getNextStartedActivity());
        scanToDismiss(ringing, "WAKE-UP-42");
        MathShakeMissionTest.assertDismissed(ringing.get());
    }

    @Test
    public void storedEntryKeepsTheCodeApartFromItsTypeAndLabel() throws Exception {
        BarcodeSelectActivity select = Robolectric.buildActivity(BarcodeSelectActivity.class).setup().get();
        scanInto(select, "4006381333931", BarcodeFormat.EAN_13);
        String entry = AppUtils.loadBarcodeList(app).get(0);
        assertEquals("4006381333931BARCODE581274QQQ92fasd1dQQQ4006381333931", entry);
        row(select, 0).findViewById(R.id.ivEdit).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.etLabel)).setText("Gym 2");
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        entry = AppUtils.loadBarcodeList(app).get(0);
        assertEquals("4006381333931", AppUtils.extractCode(entry));
        assertEquals("Gym 2", AppUtils.extractLabel(entry));
        assertEquals("Gym 2", ((TextView) row(select, 0).findViewById(R.id.tvLabel)).getText().toString());
    }
}
