/*
 * Opens the app the way a launcher would: it resolves the manifest's MAIN/LAUNCHER activity
 * instead of naming a class, and builds it with Robolectric. It then settles so replies from
 * StubServer reach the screen, prints the visible texts and writes target/screenshots/start.png.
 * The server starts before the activity so the first requests find it, and the finally block stops
 * it even when the launch throws.
 */
package droom.sleepIfUCanonh;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import stubserver.StubServer;

/**
 * The start command (see README): opens the manifest's MAIN/LAUNCHER activity as Android would,
 * with the server stand-in running, prints the texts on screen and writes a screenshot.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        StubServer server = StubServer.startForApp();
        try {
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage("droom.sleepIfUCanonh");
            // get(0) takes the first activity that matches. If none matches, this throws before
            // any screen is built.
            ResolveInfo info = org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()
                    .queryIntentActivities(launch, 0).get(0);
            launch.setClassName(info.activityInfo.packageName, info.activityInfo.name);
            // The class is loaded from the resolved name, so the test follows whatever the
            // manifest declares as the launcher.
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(info.activityInfo.name);
            Activity activity = Robolectric.buildActivity(cls, launch).setup().get();
            Screens.settle();
            View root = activity.getWindow().getDecorView();
            System.out.println("=== " + cls.getSimpleName() + " shows:");
            Screens.printTexts(root, "  ");
            File png = Screens.screenshot(activity, new File("target/screenshots/start.png"));
            System.out.println("=== screenshot: " + png.getAbsolutePath());
        } finally {
            server.stop();
        }
    }
}
