/*
 * Drives the settings screen's backup dialog against a StubServer started for each test. Upload
 * shows a six-digit code and stores a .db file and a .pref file under /backup.android/ on the
 * server. Restore with that code brings alarms and preferences back. openBackup clicks the
 * settings entry and takes the newest dialog. restore reopens it, picks download, types the code,
 * confirms and settles, so every restore starts from a fresh dialog.
 */
package droom.sleepIfUCanonh.activity;

import android.app.AlarmManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.util.Arrays;

import droom.sleepIfUCanonh.R;
import droom.sleepIfUCanonh.Screens;
import droom.sleepIfUCanonh.db.Alarm;
import droom.sleepIfUCanonh.db.AlarmScheduler;
import stubserver.StubServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Job 20: backup by a shown 6-digit code and restore with it, through the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BackupDialogTest {
    private StubServer server;
    private final android.app.Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    private SettingActivity s;

    @Before
    public void openSettings() throws Exception {
        // The server starts before the settings screen opens, so any request the screen makes at
        // startup is answered.
        server = StubServer.startForApp();
        s = SettingActivityTest.open().get();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private BackupDialog openBackup() {
        SettingActivityTest.click(s, "backup");
        return (BackupDialog) ShadowDialog.getLatestDialog();
    }

    private void restore(String code) throws Exception {
        BackupDialog dialog = openBackup();
        // Download is chosen before the code is typed and OK pressed, as a user would do it.
        // settle then lets the server's reply reach the dialog.
        dialog.findViewById(R.id.llBackupDownload).performClick();
        ((EditText) dialog.findViewById(R.id.etBackupCode)).setText(code);
        dialog.findViewById(R.id.ibOk).performClick();
        Screens.settle();
    }

    @Test
    public void backupThenRestoreOnAFreshInstall() throws Exception {
        // A non-default snooze duration and an enabled alarm give the backup content that can be
        // checked after the wipe.
        prefs.edit().putString("snooze_duration", "20").commit();
        AlarmScheduler.setEnabled(app, 1, true);
        BackupDialog dialog = openBackup();
        dialog.findViewById(R.id.llBackupUpload).performClick();
        Screens.settle();
        String code = ((TextView) dialog.findViewById(R.id.tvBackupCode)).getText().toString();
        assertTrue(code.matches("[1-9][0-9]{5}"));
        assertTrue(server.stored().keySet().containsAll(Arrays.asList("/backup.android/" + code + ".db", "/backup.android/" + code + ".pref")));

        // Deleting every alarm, rescheduling from the empty table and clearing preferences imitate
        // a fresh install. The null next alarm proves nothing is scheduled before the restore.
        app.getContentResolver().delete(Alarm.AlarmColumns.CONTENT_URI, null, null);
        AlarmScheduler.updateNextAlert(app);
        prefs.edit().clear().commit();
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        assertNull(shadowOf(am).getNextScheduledAlarm());
        restore(code);

        // After the restore, the alarm rows, the snooze preference and a scheduled alarm are back.
        // A toast confirms the code and MainActivity is started. The .db file no longer exists on
        // the server.
        assertEquals(3, AlarmScheduler.queryAlarms(app.getContentResolver()).getCount());
        assertEquals("20", prefs.getString("snooze_duration", null));
        assertNotNull(shadowOf(am).getNextScheduledAlarm());
        assertEquals(app.getString(R.string.correct_backup_code), ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertFalse(server.stored().containsKey("/backup.android/" + code + ".db"));
    }

    @Test
    public void wrongCodesAreRefused() throws Exception {
        // Both a five-digit code and a six-digit code with no stored backup get the wrong-code
        // toast. reset clears the first toast so the second assertion cannot pass on it.
        restore("12345");
        assertEquals(app.getString(R.string.wrong_backup_code), ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        restore("123456");
        assertEquals(app.getString(R.string.wrong_backup_code), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void restoreLeavesSettingsMissingFromTheBackup() {
        prefs.edit().putString("auto_silence", "10").commit();
        // restorePrefs writes only the keys in the JSON and leaves the others as they are:
        // auto_silence keeps "10" while temp_unit becomes "1".
        openBackup().restorePrefs("{\"temp_unit\":\"1\"}");
        assertEquals("10", prefs.getString("auto_silence", null));
        assertEquals("1", prefs.getString("temp_unit", null));
    }
}
