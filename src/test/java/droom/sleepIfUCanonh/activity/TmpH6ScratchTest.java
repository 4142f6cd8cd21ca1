package droom.sleepIfUCanonh.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import droom.sleepIfUCanonh.R;
import droom.sleepIfUCanonh.db.Alarm;
import droom.sleepIfUCanonh.utils.ImageMatcher;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TmpH6ScratchTest {
    static Bitmap load(String p) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inPreferredConfig = Bitmap.Config.RGB_565;
        byte[] d; try { d = java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(p)); } catch (Exception e) { throw new RuntimeException(e); }
        Bitmap b = BitmapFactory.decodeByteArray(d, 0, d.length, o);
        return Bitmap.createScaledBitmap(b, 480, 640, true);
    }

    @Test
    public void photoCompare() {
        Intent i = new Intent().putExtra("PATH", "/tmp/svmgen/f3.jpg").putExtra("IS_OLD_PIC", true);
        PhotoAlarmDismissActivity a = Robolectric.buildActivity(PhotoAlarmDismissActivity.class, i).create().get();
        org.bytedeco.javacpp.Loader.load(org.bytedeco.opencv.opencv_java.class);
        a.imageMatcher = new ImageMatcher();
        a.imageMatcher.configure(1000, 15, 1.0, a.getFilesDir().getAbsolutePath());
        Bitmap src = load("/tmp/svmgen/f3.jpg");
        Matrix m = new Matrix(); m.postRotate(2, 240, 320); m.postTranslate(6, 4);
        Bitmap retake = Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888);
        new android.graphics.Canvas(retake).drawBitmap(src, m, new android.graphics.Paint(android.graphics.Paint.FILTER_BITMAP_FLAG));
        int same = a.compareBitmaps(src, retake);
        int diff = a.compareBitmaps(src, load("/tmp/svmgen/verify.jpeg"));
        System.err.println("H6 same=" + same + " diff=" + diff);
        assertEquals(34, same);
        assertEquals(35, diff);
    }

    @Test
    public void plainDismiss() {
        Alarm alarm = new Alarm();
        alarm.alarmId = 5;
        alarm.turnOffMode = 0;
        Intent i = new Intent().putExtra("intent.extra.alarm.droom.sleepIfUCanonh", alarm);
        DismissActivity d = Robolectric.buildActivity(DismissActivity.class, i).setup().get();
        d.findViewById(R.id.dismiss).performClick();
        Intent next = shadowOf(d).getNextStartedActivity();
        while (next != null && !MainActivity.class.getName().equals(next.getComponent() == null ? null : next.getComponent().getClassName()))
            next = shadowOf(d).getNextStartedActivity();
        System.err.println("H6 next=" + next);
        assertEquals(true, next.getBooleanExtra("dismissed", false));
    }

    @Test
    public void screensOpen() {
        String[] names = {"BarcodeSelectActivity", "BarcodeDismissActivity", "Camera2PreviewActivity", "CameraPreviewActivity", "SetShakeActivity", "MathSettingActivity", "SelectPictureActivity"};
        Class<?>[] cs = {BarcodeSelectActivity.class, BarcodeDismissActivity.class, Camera2PreviewActivity.class, CameraPreviewActivity.class, SetShakeActivity.class, MathSettingActivity.class, SelectPictureActivity.class};
        for (int k = 0; k < cs.length; k++) {
            try {
                Robolectric.buildActivity((Class) cs[k], new Intent().putExtra("code", "123QR-CODE581274QQQ92fasd1dQQQx")).setup();
                System.err.println("H6 open ok " + names[k]);
            } catch (Throwable t) {
                System.err.println("H6 open FAIL " + names[k] + " " + t);
                Throwable c = t; while (c.getCause() != null) c = c.getCause();
                System.err.println("H6   cause " + c);
                for (StackTraceElement e : c.getStackTrace()) if (e.getClassName().startsWith("droom")) { System.err.println("H6   at " + e); break; }
            }
        }
    }
}
