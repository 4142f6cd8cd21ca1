/*
 * Ringtone picker shown as a themed dialog with a single-choice list and no OK or Cancel buttons.
 * selectedIndex is the committed choice, passed to the list adapter when the view is built.
 * onPrepareDialogBuilder copies it into pendingIndex each time the dialog opens, and
 * commitSelection copies pendingIndex back and updates the adapter. setRingtone stores the URI and
 * starts a RingtoneTitleTask for the summary. saveRingtoneMode writes a mode to shared
 * preferences, and refreshAndDismiss closes the dialog.
 */
package droom.sleepIfUCanonh.activity.preference;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import droom.sleepIfUCanonh.R;
import droom.sleepIfUCanonh.activity.adapter.OptionAdapter;
import droom.sleepIfUCanonh.utils.AppUtils;

public class RingtoneSelectPreference extends ListPreference {
    private CharSequence[] entries;
    Context context;
    int index;
    OptionAdapter adapter;
    AsyncTask<Uri, Void, String> loadTask;
    private Dialog dialog;
    private ListView listView;
    private Uri ringtoneUri;
    private int selectedIndex = 0;
    private int pendingIndex = 0;

    /**
     * Same seven-theme order as rowLayouts; the stored theme index picks one entry from each.
     */
    Integer[] dialogLayouts = new Integer[]{
            R.layout.set_alarm_custom_dialog_green,
            R.layout.set_alarm_custom_dialog_blue,
            R.layout.set_alarm_custom_dialog_lilac,
            R.layout.set_alarm_custom_dialog_red,
            R.layout.set_alarm_custom_dialog_orange,
            R.layout.set_alarm_custom_dialog_purple,
            R.layout.set_alarm_custom_dialog_yellow
    };
    Integer[] rowLayouts = new Integer[]{
            R.layout.row_radiobutton_list_green,
            R.layout.row_radiobutton_list_blue,
            R.layout.row_radiobutton_list_lilac,
            R.layout.row_radiobutton_list_red,
            R.layout.row_radiobutton_list_orange,
            R.layout.row_radiobutton_list_purple,
            R.layout.row_radiobutton_list_yellow
    };

    AdapterView.OnItemClickListener itemClickListener = new RingtoneItemClickListener(this);


    public RingtoneSelectPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    protected View onCreateDialogView() {
        this.entries = getEntries();
        int theme = AppUtils.getThemeIndex(this.context);
        View view = View.inflate(getContext(), this.dialogLayouts[theme].intValue(), null);
        CharSequence dialogTitle = getDialogTitle();
        if (dialogTitle == null) {
            dialogTitle = getTitle();
        }
        ((TextView) view.findViewById(R.id.dialogTitle)).setText(dialogTitle);
        this.listView = (ListView) view.findViewById(android.R.id.list);
        this.dialog = getDialog();
        // With OK and Cancel hidden, the dialog has to be closed from elsewhere, such as refreshAndDismiss.
        view.findViewById(R.id.dialogCancel).setVisibility(View.GONE);
        view.findViewById(R.id.dialogOk).setVisibility(View.GONE);
        // The adapter gets the committed selectedIndex as its initial position and the theme index
        // for styling.
        this.adapter = new OptionAdapter(getContext(), this.rowLayouts[theme].intValue(), this.entries, this.selectedIndex, OptionAdapter.TYPE_SOUND, theme);
        this.listView.setOnItemClickListener(this.itemClickListener);
        this.listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        this.listView.setAdapter(this.adapter);
        return view;
    }

    public void refreshAndDismiss() {
        if (this.adapter != null) {
            this.adapter.refresh();
        }
        // When getDialog returns null, the dialog cached by onCreateDialogView is dismissed
        // instead. If that reference is null or dismiss throws, the exception goes to Crashlytics
        // and the user sees a restart message instead of a crash.
        if (getDialog() == null) {
            try {
                this.dialog.dismiss();
                return;
            } catch (Exception e) {
                Crashlytics.logException(e);
                Toast.makeText(getContext(), R.string.please_restart, Toast.LENGTH_LONG).show();
                return;
            }
        }
        getDialog().dismiss();
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        if (getEntries() == null || getEntryValues() == null) {
            super.onPrepareDialogBuilder(builder);
            return;
        }
        // Runs each time the dialog is built, so pendingIndex starts from the committed choice.
        this.pendingIndex = getSelectedIndex();
        builder.setTitle(null);
        builder.setPositiveButton(null, null);
        builder.setNegativeButton(null, null);
        builder.setInverseBackgroundForced(true);
    }


    public void setSelectedIndex(int index) {
        this.selectedIndex = index;
    }

    public int getSelectedIndex() {
        return this.selectedIndex;
    }

    public void commitSelection() {
        // selectedIndex takes pendingIndex, and the adapter, if the list has been built, moves its
        // checked row to match.
        this.selectedIndex = this.pendingIndex;
        if (this.adapter != null) {
            this.adapter.setSelectedPosition(this.selectedIndex);
        }
    }

    public void saveRingtoneMode(int mode) {
        // Mode 0 opens the private modeChange preferences file, and an absent ringtoneMode reads
        // as 0.
        int storedMode = this.context.getSharedPreferences("modeChange", 0).getInt("ringtoneMode", 0);
        SharedPreferences.Editor editor = this.context.getSharedPreferences("modeChange", 0).edit();
        // Choosing the stored mode again saves it offset by 4
        if (storedMode == mode) {
            // For example, stored 2 and mode 2 saves 6, while stored 6 and mode 2 saves 2 because
            // they differ.
            mode = storedMode + 4;
        }
        editor.putInt("ringtoneMode", mode);
        // commit writes the value before returning.
        editor.commit();
    }

    public void setRingtone(Uri ringtoneUri) {
        this.ringtoneUri = ringtoneUri;
        if (ringtoneUri != null) {
            setSummary(R.string.loading_ringtone);
            try {
                // If the AsyncTask class cannot be loaded, the method returns with the loading
                // summary still shown and starts no task.
                Class.forName("android.os.AsyncTask");
                // A lookup still running for an earlier URI is cancelled, so loadTask holds only
                // the newest task.
                if (this.loadTask != null) {
                    this.loadTask.cancel(true);
                }
                this.loadTask = new RingtoneTitleTask(this).execute(new Uri[]{ringtoneUri});
                return;
            } catch (ClassNotFoundException e) {
                return;
            }
        }
        // A null URI means no sound: the summary shows the silent text and no task starts.
        setSummary(R.string.silent_alarm_summary);
    }

    public Uri getRingtone() {
        return this.ringtoneUri;
    }
}
