/*
 * Lets the user pick an alarm's repeat days in a dialog drawn in the app's theme colours instead
 * of the stock list dialog. onPrepareDialogBuilder removes the builder's own title and buttons.
 * onCreateDialogView inflates a themed layout that has its own title, list and OK/Cancel buttons,
 * and fills the list with RepeatDayAdapter. Taps go to RepeatItemClickListener and
 * RepeatDialogClickListener, both built with this preference. onDialogClosed then commits or
 * discards the pending selection, and setDaysOfWeek sets both copies from outside.
 */
package droom.sleepIfUCanonh.activity.preference;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import droom.sleepIfUCanonh.R;
import droom.sleepIfUCanonh.activity.adapter.RepeatDayAdapter;
import droom.sleepIfUCanonh.db.Alarm;
import droom.sleepIfUCanonh.utils.AppUtils;

import java.text.DateFormatSymbols;

/**
 * Day picker in a themed custom dialog. days holds the committed days and pendingDays the
 * pending ones, which OK copies in and Cancel resets.
 */
public class RepeatPreference extends ListPreference {
    Alarm.DaysOfWeek days = new Alarm.DaysOfWeek(0);
    View.OnClickListener buttonListener = new RepeatDialogClickListener(this);
    Dialog dialog;
    /**
     * Indexed by the theme index from AppUtils. This array and rowLayouts list seven themes in the
     * same order, so one index picks a matching dialog and row style and must lie in 0..6.
     */
    Integer[] dialogLayouts = new Integer[]{
            Integer.valueOf(R.layout.set_alarm_custom_dialog_green),
            Integer.valueOf(R.layout.set_alarm_custom_dialog_blue),
            Integer.valueOf(R.layout.set_alarm_custom_dialog_lilac),
            Integer.valueOf(R.layout.set_alarm_custom_dialog_red),
            Integer.valueOf(R.layout.set_alarm_custom_dialog_orange),
            Integer.valueOf(R.layout.set_alarm_custom_dialog_purple),
            Integer.valueOf(R.layout.set_alarm_custom_dialog_yellow)
    };
    AdapterView.OnItemClickListener itemListener = new RepeatItemClickListener(this);
    Alarm.DaysOfWeek pendingDays = new Alarm.DaysOfWeek(0);
    Integer[] rowLayouts = new Integer[]{
            Integer.valueOf(R.layout.row_repeat_list_green),
            Integer.valueOf(R.layout.row_repeat_list_blue),
            Integer.valueOf(R.layout.row_repeat_list_lilac),
            Integer.valueOf(R.layout.row_repeat_list_red),
            Integer.valueOf(R.layout.row_repeat_list_orange),
            Integer.valueOf(R.layout.row_repeat_list_purple),
            Integer.valueOf(R.layout.row_repeat_list_yellow)
    };
    private CharSequence titleText;

    public RepeatPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        // getWeekdays returns eight entries: index 0 is empty and 1 to 7 run from Sunday to
        // Saturday, matching the Calendar day constants.
        String[] weekdays = new DateFormatSymbols().getWeekdays();
        // Week starts on Monday, Sunday last
        String[] entryList = new String[]{
                weekdays[2],
                weekdays[3],
                weekdays[4],
                weekdays[5],
                weekdays[6],
                weekdays[7],
                weekdays[1],
        };
        // Entries and entry values are the same seven localized names.
        setEntries(entryList);
        setEntryValues(entryList);
    }

    @Override
    protected View onCreateDialogView() {
        CharSequence[] entries = getEntries();
        int theme = AppUtils.getThemeIndex(getContext());
        View view = View.inflate(getContext(), this.dialogLayouts[theme].intValue(), null);
        this.dialog = getDialog();
        this.titleText = getDialogTitle();
        if (this.titleText == null) {
            this.titleText = getTitle();
        }
        ((TextView) view.findViewById(R.id.dialogTitle)).setText(this.titleText);
        ListView listView = (ListView) view.findViewById(android.R.id.list);
        Button okButton = (Button) view.findViewById(R.id.dialogOk);
        Button cancelButton = (Button) view.findViewById(R.id.dialogCancel);
        // The checkboxes start from the committed days, not the pending copy.
        listView.setAdapter(new RepeatDayAdapter(getContext(), this.rowLayouts[theme].intValue(), entries, this.days.getBooleanArray()));
        listView.setOnItemClickListener(this.itemListener);
        okButton.setOnClickListener(this.buttonListener);
        cancelButton.setOnClickListener(this.buttonListener);
        return view;
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        // Falls back to the stock builder only when entries or values are missing. Otherwise the
        // builder's title and buttons are cleared because the inflated view supplies its own.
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
        if (positiveResult) {
            // On OK the pending days are copied into the committed set, the summary is refreshed,
            // and the committed object itself goes to the change listener.
            this.days.set(this.pendingDays);
            setSummary(this.days.toDisplayString(getContext(), true));
            callChangeListener(this.days);
            return;
        }
        // Any other close restores the pending copy from the committed days, dropping taps made in
        // the dialog.
        this.pendingDays.set(this.days);
    }

    /**
     * Widened to package access for RepeatDialogClickListener.
     */
    @Override
    protected boolean callChangeListener(Object newValue) {
        return super.callChangeListener(newValue);
    }

    public void setDaysOfWeek(Alarm.DaysOfWeek days) {
        // Both copies are set, so the next dialog starts with no leftover pending changes.
        this.days.set(days);
        this.pendingDays.set(days);
        setSummary(days.toDisplayString(getContext(), true));
    }

    public Alarm.DaysOfWeek getDaysOfWeek() {
        // Returns the live object, not a copy, so a caller that changes it changes this
        // preference's state.
        return this.days;
    }
}
