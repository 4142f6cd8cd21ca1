/*
 * Test helpers for the Robolectric tests. settle runs queued main-looper work while giving other
 * threads, such as network requests, real time to post their results. printTexts walks a view tree
 * and prints its visible texts. screenshot lays out and draws an activity's window into a PNG
 * file. Callers settle first so the texts they print or the screen they draw come after any
 * finished requests.
 */
package droom.sleepIfUCanonh;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/** Test helpers: let the main looper and the network settle, read and draw a screen. */
public final class Screens {
    private Screens() {
    }

    /**
     * Thirty rounds of idling the main looper and sleeping 100 ms allow about three seconds of
     * wall time. The final idle runs whatever other threads posted after the last sleep.
     */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Children get the same indent as their parent, so the output is a flat list of texts in tree
     * order.
     */
    public static void printTexts(View view, String indent) {
        // A view that is not VISIBLE cuts off its whole subtree, so texts inside hidden containers
        // never print.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) System.out.println(indent + text);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i), indent);
        }
    }

    public static File screenshot(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        int width = 1080, height = 1920;
        // With no real display to size the window, the decor view is measured and laid out at
        // exactly 1080 by 1920 before drawing. Without this, draw would have no size to paint
        // into.
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Creates the output directory when it is missing, so a first run can write the file.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
