/*
 * Robolectric tests that drive the upgrade paths of MainActivity against a StubServer that is
 * started before each test and stopped after it. The paths are the paid and free choices in
 * PremiumUpgradeDialog, the push message through FCMReceiveService that turns a pending upgrade
 * into premium, the expiry of an old premium start date, and whether banners are built at all.
 * Shared state lives in the Promotion and default SharedPreferences and in the static
 * Constants.enabledCopy, which setUp and tearDown both reset to false. The last test calls
 * MopubTpmnBannerAdapter.loadBanner by reflection and records the failure codes it sends to a
 * listener.
 */
package droom.sleepIfUCanonh.activity;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;

import com.google.firebase.messaging.RemoteMessage;
import com.mopub.mobileads.CustomEventBanner;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MopubTpmnBannerAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import droom.sleepIfUCanonh.R;
import droom.sleepIfUCanonh.Screens;
import droom.sleepIfUCanonh.internal.FCMReceiveService;
import droom.sleepIfUCanonh.utils.AppUtils;
import droom.sleepIfUCanonh.utils.Constants;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Job 29 (premium upgrade, push confirmation, expiry) and job 30 (banners that the ad stand-in never fills). */
@RunWith(RobolectricTestRunner.class)
public class PremiumUpgradeTest {
    /**
     * Started in setUp and stopped in tearDown; the first test reads the ad clicks it recorded.
     */
    private StubServer server;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        server = StubServer.startForApp();
        // enabledCopy is static, so it outlives a single test; it starts false here so the push
        // assertion in the first test proves the push is what set it.
        Constants.enabledCopy = false;
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.news";
        // Registering this package with the shadow package manager makes it count as installed,
        // which is why the first test expects it to be missing from the sponsored list.
        shadowOf(app.getPackageManager()).installPackage(installed);
    }

    @After
    public void tearDown() throws Exception {
        Screens.settle(); // answers to this test's requests arrive before the server stops
        server.stop();
        // Reset again because the first test leaves enabledCopy true.
        Constants.enabledCopy = false;
    }

    @Test
    public void upgradeMenuOffersSponsoredAppsAndPushMakesPremium() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screens.settle();
        // The main screen's backButton is clicked before the sliding menu's upgrade row; the cast
        // on the next dialog fails if anything other than PremiumUpgradeDialog was shown last.
        main.findViewById(R.id.backButton).performClick();
        main.slidingMenu.getMenu().findViewById(R.id.llUpgrade).performClick();
        PremiumUpgradeDialog dialog = (PremiumUpgradeDialog) ShadowDialog.getLatestDialog();

        // The paid choice starts a market intent for the pro package and does not use the server.
        dialog.findViewById(R.id.llUpgradePaid).performClick();
        assertEquals("market://details?id=droom.sleepIfUCanonh.pro",
                shadowOf(main).getNextStartedActivity().getDataString());

        dialog.findViewById(R.id.llUpgradeFree).performClick();
        // Settling lets the sponsored list arrive from the stub server before its visibility and
        // contents are checked.
        Screens.settle();
        assertEquals(View.VISIBLE, dialog.upgradeFreeContainer.getVisibility());
        // the news app is installed, "webapp" is no package name; the runner app is the fifth
        String[] kept = {"com.example.puzzle", "com.example.maps", "com.example.music", "com.example.chef"};
        for (int i = 0; i < kept.length; i++) {
            assertEquals(kept[i], dialog.sponsoredAdapter.getItem(i).getPackageName());
        }
        // getItem(4) must throw IndexOutOfBoundsException; if it returns, fail raises an
        // AssertionError that the catch does not swallow, naming the extra package.
        try {
            fail("a fifth app was kept: " + dialog.sponsoredAdapter.getItem(kept.length).getPackageName());
        } catch (IndexOutOfBoundsException expected) {
            // at most four
        }
        ListView list = dialog.findViewById(R.id.lvSponsoredAppList);
        // The ListView's adapter reports three rows while sponsoredAdapter holds four items, and
        // both counts are asserted.
        assertEquals(3, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        // Clicking the first card opens the tracking link with offer 101, sets premium state 2
        // without making the user premium, and finishes main.
        row.findViewById(R.id.llAppCard).performClick();
        Intent offer = shadowOf(main).getNextStartedActivity();
        assertTrue(offer.getDataString().startsWith("https://track.ads.example/click?offer=101&aff_sub="));
        assertEquals(2, AppUtils.getPremiumState(app));
        assertFalse(AppUtils.isPremium(app));
        assertTrue(main.isFinishing());
        Screens.settle();
        // Settling first lets the click report reach the server; its body starts with the token
        // and the clicked package.
        assertTrue(server.adClicks().get(0).startsWith("token=fns&package=com.example.puzzle&"));

        Map<String, String> data = new HashMap<>();
        data.put("message", "success");
        data.put("packageName", "com.example.puzzle");
        // A push with message "success" for the clicked package is delivered to a freshly created
        // service, which makes the user premium, sets enabledCopy and posts notification 0.
        Robolectric.buildService(FCMReceiveService.class).create().get().onMessageReceived(new RemoteMessage(data));
        assertTrue(AppUtils.isPremium(app));
        assertTrue(Constants.enabledCopy);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(app.getString(R.string.premium_success),
                shadowOf(shadowOf(nm).getNotification(0)).getContentText().toString());
    }

    @Test
    public void expiredPremiumShowsExpiryDialogAndResetsPremiumOnlySettings() throws Exception {
        // Status 0 with a start 61 days back: 61L × 24 × 3600 × 1000 = 5,270,400,000 ms, computed
        // in long because the int product would pass 2,147,483,647.
        app.getSharedPreferences("Promotion", 0).edit().putInt("status", 0)
                .putLong("premiumStartDate", System.currentTimeMillis() - 61L * 24 * 3600 * 1000).commit();
        // These premium-only settings are given non-default values so the reset on launch can be
        // seen.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("panel_setting", false)
                .putBoolean("exit_setting", false).putString("deactivate", "30").commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screens.settle();
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(app);
        // After launching with an expired premium, panel and exit settings are true again and
        // deactivate is "-1".
        assertTrue(settings.getBoolean("panel_setting", false));
        assertTrue(settings.getBoolean("exit_setting", false));
        assertEquals("-1", settings.getString("deactivate", null));
        assertFalse(AppUtils.isPremium(app));

        // OK on the expiry dialog leads to PremiumUpgradeDialog and leaves the premium state at
        // -1.
        main.premiumDialog.findViewById(R.id.btnOk).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof PremiumUpgradeDialog);
        assertEquals(-1, AppUtils.getPremiumState(app));
    }

    @Test
    public void bannersOnlyForFreeUsers() throws Exception {
        // With no Promotion entries the user is free, so a banner layout is built.
        assertNotNull(Robolectric.buildActivity(MainActivity.class).setup().get().layoutBannerAd);
        // Status 0 with a start date of now counts as current premium, so the second launch builds
        // neither banner.
        app.getSharedPreferences("Promotion", 0).edit().putInt("status", 0)
                .putLong("premiumStartDate", System.currentTimeMillis()).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(main.layoutBannerAd);
        assertNull(main.newBannerAd);
    }

    @Test
    public void mediationAdapterReportsConfigurationErrorOrNoFill() throws Exception {
        // Failures are kept in call order so that index 0 and index 1 match the first and second
        // load.
        final List<MoPubErrorCode> failures = new ArrayList<>();
        CustomEventBanner.CustomEventBannerListener listener = new CustomEventBanner.CustomEventBannerListener() {
            public void onBannerLoaded(View bannerView) { }
            public void onBannerFailed(MoPubErrorCode errorCode) { failures.add(errorCode); }
            public void onBannerClicked() { }
        };
        // loadBanner is found by its four-parameter signature, and setAccessible allows calling it
        // whatever its access level.
        Method load = MopubTpmnBannerAdapter.class.getDeclaredMethod("loadBanner", Context.class,
                CustomEventBanner.CustomEventBannerListener.class, Map.class, Map.class);
        load.setAccessible(true);
        Map<String, String> extras = new HashMap<>();
        extras.put("pi", "publisher");
        // The first call has only "pi" in the extras and is reported as
        // ADAPTER_CONFIGURATION_ERROR; the second adds "ii" and ends in NETWORK_NO_FILL.
        load.invoke(new MopubTpmnBannerAdapter(), app, listener, Collections.emptyMap(), extras);
        extras.put("ii", "inventory");
        load.invoke(new MopubTpmnBannerAdapter(), app, listener, Collections.emptyMap(), extras);
        // Idling runs the work posted to the main looper, so the second failure reaches the
        // listener before the checks.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR, failures.get(0));
        assertEquals(MoPubErrorCode.NETWORK_NO_FILL, failures.get(1));
    }
}
