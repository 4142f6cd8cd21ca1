/*
 * Theme picker shown as a themed dialog. onCreateDialogView inflates the layout for the current
 * theme, lists the entries with the current theme index checked, and sends row taps and OK/Cancel
 * taps to ThemeItemClickListener and ThemeDialogClickListener. selectedTheme and confirmed are
 * package-visible state that onDialogClosed reads. Only when confirmed is true and selectedTheme
 * is not -1 does it save the theme, call ActivityStack's finishAll and start MainActivity again.
 */
package droom.sleepIfUCanonh.activity.preference;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import droom.sleepIfUCanonh.R;
import droom.sleepIfUCanonh.activity.MainActivity;
import droom.sleepIfUCanonh.activity.adapter.OptionAdapter;
import droom.sleepIfUCanonh.internal.ActivityStack;
import droom.sleepIfUCanonh.utils.AppUtils;

public class ThemeSelectPreference extends ListPreference {
    OptionAdapter adapter;
    boolean confirmed;
    Dialog dialog;
    private Context context = null;
    private CharSequence[] entries;
    private ListView listView;
    /**
     * -1 means no theme has been picked in the current dialog.
     */
    int selectedTheme = -1;
    private int themeIndex = 0;
    /**
     * Seven layouts in the same theme order as rowLayouts; the stored theme index selects one of
     * each and must be in 0..6.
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
    AdapterView.OnItemClickListener itemClickListener = new ThemeItemClickListener(this);
    View.OnClickListener buttonListener = new ThemeDialogClickListener(this);

    public ThemeSelectPreference(Context context) {
        super(context);
        this.context = context;
    }

    public ThemeSelectPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    protected View onCreateDialogView() {
        this.entries = getEntries();
        // theme chooses the dialog colours; themeIndex below reads the same stored value to mark
        // the current theme in the list.
        int theme = AppUtils.getThemeIndex(this.context);
        View view = View.inflate(getContext(), this.dialogLayouts[theme].intValue(), null);
        CharSequence dialogTitle = getDialogTitle();
        if (dialogTitle == null) {
            dialogTitle = getTitle();
        }
        ((TextView) view.findViewById(R.id.dialogTitle)).setText(dialogTitle);
        this.listView = (ListView) view.findViewById(android.R.id.list);
        view.findViewById(R.id.dialogOk).setOnClickListener(this.buttonListener);
        view.findViewById(R.id.dialogCancel).setOnClickListener(this.buttonListener);
        // Each dialog starts unconfirmed, so closing it with back applies nothing.
        this.confirmed = false;
        this.dialog = getDialog();
        this.themeIndex = AppUtils.getThemeIndex(getContext());
        this.adapter = new OptionAdapter(getContext(), this.rowLayouts[theme].intValue(), this.entries, this.themeIndex, OptionAdapter.TYPE_COLOR, theme);
        this.listView.setOnItemClickListener(this.itemClickListener);
        this.listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        this.listView.setAdapter(this.adapter);
        return view;
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        if (getEntries() == null || getEntryValues() == null) {
            super.onPrepareDialogBuilder(builder);
            return;
        }
        builder.setTitle(null);
        builder.setPositiveButton(null, null);
        builder.setNegativeButton(null, null);
        builder.setInverseBackgroundForced(true);
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        // confirmed decides the outcome rather than positiveResult, since the builder's own
        // buttons are removed.
        if (this.confirmed) {
            // Apply the new theme and restart the main screen
            if (this.selectedTheme != -1) {
                AppUtils.setThemeIndex(this.context, this.selectedTheme);
                Intent intent = new Intent(getContext(), MainActivity.class);
                // With CLEAR_TOP, if a MainActivity is still in the task, the activities above it
                // are closed instead of a second copy being stacked.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                ActivityStack.getInstance().finishAll();
                this.context.startActivity(intent);
                return;
            }
            // Confirmed with no pick: nothing changes.
            return;
        }
        // Closing without confirmation drops any pick, so a later confirmed dialog with no new
        // pick changes nothing.
        this.selectedTheme = -1;
    }
}
