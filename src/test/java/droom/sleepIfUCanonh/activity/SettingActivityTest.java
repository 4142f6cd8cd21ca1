/*
 * Robolectric tests for SettingActivity reached through MainActivity's settings button. Each test
 * gets its own StubServer and a newly opened screen from openFromMain. The static click helper
 * finds a preference row by key, clicks it and idles the main looper so dialogs and toasts exist
 * before it returns the Preference. The tests cover list and checkbox rows, rows locked to premium
 * and promo codes, the theme and volume dialogs, the weather place search and saved-place list,
 * log upload and mail, the About screen, and the device admin request behind uninstall prevention.
 * prefs is the default SharedPreferences that the screen writes and the assertions read back.
 */
package droom.sleepIfUCanonh.activity;

import android.app.*;
import android.app.admin.DevicePolicyManager;
import android.content.*;
import android.location.Address;
import android.location.Geocoder;
import android.media.MediaPlayer;
import android.preference.*;
import android.view.ViewGroup;
import android.widget.*;

import com.google.android.gms.location.places.ui.PlaceAutocompleteActivity;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.Locale;

import droom.sleepIfUCanonh.R;
import droom.sleepIfUCanonh.Screens;
import droom.sleepIfUCanonh.activity.adapter.LocationAdapter;
import droom.sleepIfUCanonh.db.AlarmScheduler;
import droom.sleepIfUCanonh.internal.AdminReceiver;
import droom.sleepIfUCanonh.utils.AppUtils;
import stubserver.StubServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 18, 19, 21, 22, 23: the settings screen, opened from the main screen's settings button. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    private StubServer server;
    private final Context app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    /**
     * Kept so a test can drive the lifecycle itself, as the volume test does with pause.
     */
    private ActivityController<SettingActivity> controller;
    private SettingActivity s;

    @Before
    public void openFromMain() throws Exception {
        server = StubServer.startForApp();
        controller = open();
        s = controller.get();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    static ActivityController<SettingActivity> open() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling before the click lets the work MainActivity posted at startup run first.
        shadowOf(main.getMainLooper()).idle();
        main.findViewById(R.id.settingButton).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // setup runs create, start and resume on a SettingActivity built from the intent the
        // button started.
        ActivityController<SettingActivity> c = Robolectric.buildActivity(SettingActivity.class, intent).setup();
        shadowOf(main.getMainLooper()).idle();
        return c;
    }

    /** Taps the row of the preference key. */
    static Preference click(SettingActivity s, String key) {
        ListAdapter rows = s.getListView().getAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            if (rows.getItem(i) instanceof Preference && key.equals(((Preference) rows.getItem(i)).getKey())) {
                // Clicking by position with a null view is enough for the preference list; the
                // position doubles as the id.
                s.getListView().performItemClick(null, i, i);
                shadowOf(s.getMainLooper()).idle();
                return (Preference) rows.getItem(i);
            }
        }
        // No row with that key fails the test, naming the key.
        throw new AssertionError(key);
    }

    private Preference click(String key) {
        return click(s, key);
    }

    @Test
    public void preferencesShowAndKeepWhatIsChosen() {
        // Item 4 of the snooze list is 15 minutes: the summary becomes "15 minutes" and the stored
        // value "15".
        ListPreference snooze = (ListPreference) click("snooze_duration");
        ((AlertDialog) snooze.getDialog()).getListView().performItemClick(null, 4, 4);
        shadowOf(s.getMainLooper()).idle();
        assertEquals("15 minutes", snooze.getSummary());
        assertEquals("15", prefs.getString("snooze_duration", null));

        // Alarm 1 is enabled so there is something to notify about; after the first click
        // notification 3211 is absent, and after the second it is back.
        AlarmScheduler.setEnabled(app, 1, true);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        click("new_notification_setting");
        assertNull(shadowOf(nm).getNotification(3211));
        click("new_notification_setting");
        assertNotNull(shadowOf(nm).getNotification(3211));
    }

    @Test
    public void premiumRowsStayLockedAndOtherPromoCodesAreRefused() {
        // For a free user exit_setting stays checked after the click, and the toast asks for an
        // upgrade.
        assertTrue(((CheckBoxPreference) click("exit_setting")).isChecked());
        assertEquals(app.getString(R.string.have_to_upgrade), ShadowToast.getTextOfLatestToast());
        ListPreference deactivate = (ListPreference) click("deactivate");
        // deactivate keeps "-1", the value shown when the premium option is locked.
        assertEquals("-1", deactivate.getValue());

        EditTextPreference promo = (EditTextPreference) click("promotion_code");
        // Any code the screen does not accept gives the "Wrong promotion code" toast and leaves
        // isRedeemed false.
        promo.getEditText().setText("freepremium");
        ((AlertDialog) promo.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(s.getMainLooper()).idle();
        assertEquals("Wrong promotion code", ShadowToast.getTextOfLatestToast());
        assertFalse(app.getSharedPreferences("Promotion", 0).getBoolean("isRedeemed", false));
    }

    @Test
    public void themeDialogChangesThemeAndRestartsMain() {
        // OK with no pick, then a pick closed with back: nothing is applied.
        int theme = AppUtils.getThemeIndex(app);
        // The theme row is found by its title string, because click matches the preference key and
        // the theme key comes from that resource.
        click(app.getString(R.string.theme));
        s.themePref.getDialog().findViewById(R.id.dialogOk).performClick();
        shadowOf(s.getMainLooper()).idle();
        click(app.getString(R.string.theme));
        ((ListView) s.themePref.getDialog().findViewById(android.R.id.list)).performItemClick(null, 3, 3);
        // Back after a pick discards it, just as OK with no pick does, so the theme index stays
        // the same.
        s.themePref.getDialog().onBackPressed();
        shadowOf(s.getMainLooper()).idle();
        assertEquals(theme, AppUtils.getThemeIndex(app));

        click(app.getString(R.string.theme));
        Dialog dialog = s.themePref.getDialog();
        ((ListView) dialog.findViewById(android.R.id.list)).performItemClick(null, 3, 3);
        dialog.findViewById(R.id.dialogOk).performClick();
        shadowOf(s.getMainLooper()).idle();
        // OK after picking row 3 starts an intent; a MainActivity built from it has themeId 3.
        Intent restart = shadowOf(s).getNextStartedActivity();
        assertEquals(3, Robolectric.buildActivity(MainActivity.class, restart).setup().get().themeId);
    }

    @Test
    public void volumeDialogSetsAlarmVolume() {
        // Each data source reports a 1000 ms duration and no preparation delay, so the volume
        // preview can be prepared.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        click("dummy_volume_pref");
        VolumePrefDialog dialog = (VolumePrefDialog) ShadowDialog.getLatestDialog();
        ((SeekBar) dialog.findViewById(R.id.sbVolume)).setProgress(4);
        // The preview fails: as on a device, stop() is refused in the error state.
        ShadowMediaPlayer preview = shadowOf(dialog.player);
        // ASSERT makes any call that is invalid for the player's current state throw, so the test
        // fails if the dialog calls one after the error.
        preview.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
        preview.invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        // After the error the dialog's player ends in END, that is, released.
        assertEquals(ShadowMediaPlayer.State.END, preview.getState());
        dialog.findViewById(R.id.btnOk).performClick();
        // The volume is read only after the screen is paused.
        controller.pause();
        assertEquals(4, AppUtils.getVolume(app));
    }

    @Test
    public void weatherPlaceIsAddedThroughSearchAndChosen() {
        // A default place and a nonzero refresh time are set so the reset to 0 after choosing can
        // be seen.
        prefs.edit().putString("loc_pref", app.getString(R.string.location_default)).commit();
        app.getSharedPreferences("weatherInfo", 0).edit().putLong("weatherRefreshTime", 99L).commit();
        click("loc_setting");
        ((ListView) s.dialog.findViewById(R.id.lvLocation)).performItemClick(null, 1, 1);
        Intent search = shadowOf(s).getNextStartedActivityForResult().intent;
        Activity picker = Robolectric.buildActivity(PlaceAutocompleteActivity.class, search).setup().get();
        Address busan = new Address(Locale.US);
        busan.setLocality("Busan");
        busan.setLatitude(35.1796);
        busan.setLongitude(129.0756);
        // The picker's geocoder is read by reflection, and its shadow answers every lookup with
        // the one address built above.
        shadowOf((Geocoder) ReflectionHelpers.getField(picker, "geocoder")).setFromLocation(Collections.singletonList(busan));
        // The picker has no ids to look up, so its views are reached by child index: the root's
        // first child is a bar holding the text field and the search button, and its second child
        // is the result list.
        ViewGroup root = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        ViewGroup bar = (ViewGroup) root.getChildAt(0);
        ((EditText) bar.getChildAt(0)).setText("Busan");
        bar.getChildAt(1).performClick();
        shadowOf(picker.getMainLooper()).idle();
        ((ListView) root.getChildAt(1)).performItemClick(null, 0, 0);
        // The picker's result code and intent are delivered to the settings screen as the result
        // of the search request.
        shadowOf(s).receiveResult(search, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        s.dialog.findViewById(R.id.btnOk).performClick();
        assertEquals(35.1796, AppUtils.getSavedPlace(app).getLatitude(), 1e-6);
        assertEquals("Busan", s.findPreference("loc_setting").getSummary());
        assertEquals(0L, app.getSharedPreferences("weatherInfo", 0).getLong("weatherRefreshTime", -1));
    }

    /**
     * Clicks the last row (add new), returns a place named name at latitude 1.0, checks that the
     * new place is selected at row 1, and returns every row label followed by ';'.
     */
    private String addPlace(String name) {
        LocationAdapter rows = s.dialog.getAdapter();
        ((ListView) s.dialog.findViewById(R.id.lvLocation)).performItemClick(null, rows.getCount() - 1, 0);
        Intent data = new Intent().putExtra("place_name", name).putExtra("place_latitude", 1.0);
        // Here the started intent is read with getNextStartedActivity, not the for-result form,
        // and answered with RESULT_OK.
        shadowOf(s).receiveResult(shadowOf(s).getNextStartedActivity(), Activity.RESULT_OK, data);
        assertEquals(1, rows.getSelected());
        String shown = "";
        for (int i = 0; i < rows.getCount(); i++) shown += rows.getItem(i) + ";";
        return shown;
    }

    @Test
    public void savedPlacesKeepTheThreeNewest() {
        // Two saved places; the dialog lists them newest first after the default row, so row 1 is
        // B.
        prefs.edit().putString("LOCATION_SAVED", "[{\"name\":\"A\"},{\"name\":\"B\"}]").commit();
        click("loc_setting");
        ((ListView) s.dialog.findViewById(R.id.lvLocation)).performItemClick(null, 1, 1);
        s.dialog.findViewById(R.id.btnOk).performClick();
        click("loc_setting");
        String first = app.getString(R.string.location_default), last = app.getString(R.string.location_add_new);
        // Each new place goes in at row 1; adding D pushes A out, so only the three newest are
        // kept.
        assertEquals(first + ";C;B;A;" + last + ";", addPlace("C"));
        assertEquals(first + ";D;C;B;" + last + ";", addPlace("D"));
        // The stored JSON keeps the three places oldest first: B, then C, then D.
        assertTrue(prefs.getString("LOCATION_SAVED", "").matches("\\[\\{\"name\":\"B\".*\"C\".*\"D\".*\\]"));
        // B, chosen before C and D came in, is still the chosen row when the dialog opens again.
        s.dialog.findViewById(R.id.btnCancel).performClick();
        // After the cancel, reopening and pressing OK stores B, so the selection made earlier
        // survived the two additions.
        click("loc_setting");
        s.dialog.findViewById(R.id.btnOk).performClick();
        assertEquals("B", prefs.getString("loc_pref", null));
    }

    @Test
    public void feedbackUploadsLogAndOpensMail() throws Exception {
        // In the settings screen this button opens a chooser, and settling lets the log upload
        // reach the server.
        s.findViewById(R.id.settingButton).performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(s).getNextStartedActivity().getAction());
        Screens.settle();
        String prefix = "/dev/log/s3/log.issue.android/" + AppUtils.getUserId(app) + "_", log = "";
        // Takes the stored object whose key starts with this user's prefix; if several match, the
        // last one read wins.
        for (String key : server.stored().keySet()) if (key.startsWith(prefix)) log = new String(server.stored().get(key));
        assertTrue(log.contains("=========Settings=========") && log.contains("Current Alarm on List, id:"));

        click("translation");
        // The chooser wraps the mail intent in EXTRA_INTENT, and the mail subject starts with
        // "[Translation]".
        Intent mail = shadowOf(s).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).startsWith("[Translation]"));
    }

    @Test
    public void aboutOpensWithCreditsLicenceAndRate() {
        // About is opened from the header's backButton, and its started intent is replayed into a
        // new AboutActivity.
        s.findViewById(R.id.header).findViewById(R.id.backButton).performClick();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, shadowOf(s).getNextStartedActivity()).setup().get();
        about.findViewById(R.id.btnCredit).performClick();
        assertTrue(about.creditDialog.isShowing());
        about.findViewById(R.id.tvLicense).performClick();
        // dialogCancelButton closes the licence dialog that tvLicense opened.
        about.dialogCancelButton.performClick();
        assertFalse(about.licenseDialog.isShowing());
        about.findViewById(R.id.btnRate).performClick();
        assertEquals("market://details?id=droom.sleepIfUCanonh", shadowOf(about).getNextStartedActivity().getDataString());
    }

    @Test
    public void preventUninstallAsksForDeviceAdminAndRemovesIt() {
        ComponentName admin = new ComponentName(app, AdminReceiver.class);
        CheckBoxPreference box = (CheckBoxPreference) click("uninstall_prevent_setting");
        // Checking the box asks for device admin through startActivityForResult, naming
        // AdminReceiver's component.
        Intent ask = shadowOf(s).getNextStartedActivityForResult().intent;
        assertEquals(admin, ask.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));
        DevicePolicyManager dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
        shadowOf(dpm).setActiveAdmin(admin);  // the system's admin screen grants it
        // RESULT_OK with the admin active leaves the box checked.
        shadowOf(s).receiveResult(ask, Activity.RESULT_OK, null);
        assertTrue(box.isChecked());

        // A second click removes the admin and unchecks the box.
        click("uninstall_prevent_setting");
        assertFalse(dpm.isAdminActive(admin));
        assertFalse(box.isChecked());
    }
}
