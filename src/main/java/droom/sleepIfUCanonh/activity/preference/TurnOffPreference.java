/*
 * Builds a themed custom dialog for choosing how an alarm is turned off, and applies the result to
 * AlarmSettings. onPrepareDialogBuilder saves the checked item and removes the stock title and
 * buttons. onCreateDialogView inflates the layout for the current theme, wires the list and the
 * buttons, registers on the event bus and saves the current turn-off value. While the dialog is
 * open, row taps and bus events move checkedItem. onDialogClosed then validates or reverts the
 * choice and unregisters, so registration and unregistration pair up once per dialog.
 */
package droom.sleepIfUCanonh.activity.preference;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Parcelable;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.squareup.otto.Subscribe;

import droom.sleepIfUCanonh.R;
import droom.sleepIfUCanonh.activity.adapter.OptionAdapter;
import droom.sleepIfUCanonh.utils.AppUtils;
import droom.sleepIfUCanonh.utils.AlarmSettings;
import droom.sleepIfUCanonh.utils.BusProvider;
import droom.sleepIfUCanonh.utils.Constants;
import droom.sleepIfUCanonh.utils.FileLogger;
import droom.sleepIfUCanonh.utils.Logger;

import java.io.File;

/**
 * A list preference whose dialog picks the alarm turn-off mode. The data for the chosen mode is
 * kept in the shared AlarmSettings turnOffValue, not in this preference's value.
 */
public class TurnOffPreference extends ListPreference {

    public static String defaultValue = null;
    Context context;
    boolean okPressed;
    private ListView listView;
    OptionAdapter adapter;
    Dialog dialog;
    /**
     * Position of the chosen row in the entries. 0 needs no extra value. Items 1 to 4 are checked
     * against the AlarmSettings turn-off value in onDialogClosed.
     */
    int checkedItem = 0;
    private CharSequence[] entries;
    /**
     * The item that cancel restores. It is captured in onPrepareDialogBuilder only when entries
     * and entry values are both set; otherwise it keeps its earlier value.
     */
    private int originalItem = 0;
    private String originalValue;
    public int selectedItem = 0;
    /**
     * Item and value from before the last row tap. TurnOffItemClickListener saves them, and
     * cancelCheckedItem restores them.
     */
    int previousItem;
    String previousValue;
    /**
     * Index into dialogLayouts and rowLayouts, read from AppUtils each time the view is built.
     * Both arrays hold seven entries, so it must be 0 to 6.
     */
    int themeIndex;
	
	/**
	 * Dialog and row layouts are listed in the same theme order, so one themeIndex picks a
	 * matching pair.
	 */
	Integer[] dialogLayouts = new Integer[] { R.layout.set_alarm_custom_dialog_green, R.layout.set_alarm_custom_dialog_blue, R.layout.set_alarm_custom_dialog_lilac,
    		R.layout.set_alarm_custom_dialog_red, R.layout.set_alarm_custom_dialog_orange, R.layout.set_alarm_custom_dialog_purple, R.layout.set_alarm_custom_dialog_yellow };
    
    Integer[] rowLayouts = new Integer[] { R.layout.row_radiobutton_list_green, R.layout.row_radiobutton_list_blue, R.layout.row_radiobutton_list_lilac,
    		R.layout.row_radiobutton_list_red, R.layout.row_radiobutton_list_orange, R.layout.row_radiobutton_list_purple, R.layout.row_radiobutton_list_yellow };
    

    public TurnOffPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    View.OnClickListener buttonClickListener = new TurnOffDialogClickListener(this);
    
    AdapterView.OnItemClickListener itemClickListener = new TurnOffItemClickListener(this); 

    @Override
    protected View onCreateDialogView() {
        entries = getEntries();
        // Registration lets refreshCheckedItem and cancelCheckedItem receive Integer and Short
        // events while the dialog is open.
        BusProvider.getBus().register(this);
        themeIndex = AppUtils.getThemeIndex(context);
        View view = View.inflate(getContext(), dialogLayouts[themeIndex], null);
        CharSequence title = getDialogTitle();
        if (title == null) {
            title = getTitle();
        }
        ((TextView) view.findViewById(R.id.dialogTitle)).setText(title);
        listView = (ListView) view.findViewById(android.R.id.list);
        // Stores whatever getDialog() returns at this point. The button listeners dismiss this
        // stored dialog only when getDialog() is null at click time.
        dialog = getDialog();
        Logger.logError( "################ Checked Item : " + checkedItem );

        // The adapter starts with checkedItem highlighted, so reopening the dialog shows the last
        // committed or tapped choice.
        adapter = new OptionAdapter(getContext(), rowLayouts[themeIndex], entries, checkedItem, OptionAdapter.TYPE_PLAYABLE, themeIndex);
        listView.setOnItemClickListener(itemClickListener);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(adapter);

        Button ok = (Button) view.findViewById(R.id.dialogOk);
        ok.setOnClickListener(buttonClickListener);

        Button cancel = (Button) view.findViewById(R.id.dialogCancel);
        cancel.setOnClickListener(buttonClickListener);
        // Each dialog starts without OK, so closing it with back reverts.
        okPressed = false;

        // remembered so that cancel can restore it
        originalValue = AlarmSettings.getInstance().getTurnOffValue();
        return view;
    }

    /**
     * This runs for both buttons. The okPressed flag, set by the button listener, decides whether
     * the choice is kept or reverted; positiveResult is ignored. A mode whose value is missing or
     * has the wrong shape falls back to item 0.
     */
    @Override
    protected void onDialogClosed(boolean positiveResult) {
        if (okPressed) {
            // For item 3, a value that starts with "C," gets rewritten. Note that replace swaps
            // every 'C' in the value, not only the first one.
            if (checkedItem == 3) {
                if (AlarmSettings.getInstance().getTurnOffValue() == null) {
                    Toast.makeText(getContext(), R.string.not_selected_retry, Toast.LENGTH_SHORT).show();
                    checkedItem = 0;
                } else if (AlarmSettings.getInstance().getTurnOffValue().startsWith("C,")) {
                    // For example, "C,3,C" becomes "M,3,M".
                    String strValue = AlarmSettings.getInstance().getTurnOffValue().replace('C', 'M');
                    AlarmSettings.getInstance().setTurnOffValue(strValue);
                }
            } else if (checkedItem == 1) {
                if (AlarmSettings.getInstance().getTurnOffValue() == null) {
                    callChangeListener(null);
                    checkedItem = 0;
                    Toast.makeText(getContext(), R.string.photo_not_selected, Toast.LENGTH_SHORT).show();
                } else {
                    // The value is read as a file path. If that file no longer exists, the item
                    // falls back to 0, but the stored value is kept and the change listener is
                    // still called.
                    File file = new File(AlarmSettings.getInstance().getTurnOffValue());
                    if (!file.exists()) {
                        checkedItem = 0;
                        Toast.makeText(getContext(), R.string.photo_not_selected, Toast.LENGTH_SHORT).show();
                    }
                    callChangeListener(null);
                }
            } else if (checkedItem == 2) {
                // Item 2 rejects any value that contains a comma.
                if (AlarmSettings.getInstance().getTurnOffValue() == null || AlarmSettings.getInstance().getTurnOffValue().contains(",")) {
                    Toast.makeText(getContext(), R.string.shaking_not_selected, Toast.LENGTH_SHORT).show();
                    checkedItem = 0;
                }   
            } else if (checkedItem == 4) {
            	// Item 4 requires the value to contain this marker.
            	if (AlarmSettings.getInstance().getTurnOffValue() == null || !AlarmSettings.getInstance().getTurnOffValue().contains("CODE581274")) {
            		Toast.makeText(getContext(), R.string.not_selected_retry, Toast.LENGTH_SHORT).show();
                    checkedItem = 0;
            	}
            } else {
                // Item 0, and any position above 4, clears the value.
                AlarmSettings.getInstance().setTurnOffValue(null);
                callChangeListener(null);
            }
            // Commits the item, which may have been reset to 0, and refreshes the summary. The
            // ListPreference value itself is not set in this method.
            setCheckedItem(checkedItem);
            FileLogger.getInstance();
            // For example, a rejected item 2 logs item:0 with the value left as it was.
            FileLogger.writeEvent(System.currentTimeMillis(), Constants.nullValue, "TurnOffPref" + ", " + "btn ok" + ", " + "item:" + checkedItem + ", " + "value:" + AlarmSettings.getInstance().getTurnOffValue());
        } else {
            // Cancel restores the value saved when the view was built and the item saved in
            // onPrepareDialogBuilder.
            AlarmSettings.getInstance().setTurnOffValue(originalValue);
            setCheckedItem(originalItem);
            FileLogger.getInstance();
            FileLogger.writeEvent(System.currentTimeMillis(), Constants.nullValue, "TurnOffPref" + ", " + "btn cancel" + ", " + "item:" + originalItem + ", " + "value:" + originalValue);
        }
        // Events posted after this point are not received until the next dialog view registers
        // again.
        BusProvider.getBus().unregister(this);
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        CharSequence[] entries = getEntries();
        CharSequence[] entryValues = getEntryValues();
        // Without entries or entry values the stock list dialog is used, and originalItem is not
        // updated.
        if (entries == null || entryValues == null) {
            super.onPrepareDialogBuilder(builder);
            return;
        }
        // Saved before the view exists, so cancel can return to the item that was committed when
        // the dialog opened.
        originalItem = getCheckedItem();
        // Clearing the title and the stock buttons leaves the custom view's own title and
        // OK/Cancel buttons as the only ones.
        builder.setTitle(null);
        builder.setPositiveButton(null, null);
        builder.setNegativeButton(null, null);
        builder.setInverseBackgroundForced(true);
    }

    public void refreshAdapter() {
        if (adapter != null) {
            adapter.setSelectedPosition(checkedItem);
        }
    }

    public void setCheckedItem(int position) {
        checkedItem = position;
        updateSummary(checkedItem);
    }

    public int getCheckedItem() {
        return checkedItem;
    }

    private void updateSummary(int position) {
        // Positions beyond the summary array fall back to the default summary. For example, with a
        // five-entry array, position 7 shows the default.
        String[] summaries = context.getResources().getStringArray(R.array.turn_off_mode_entries);
        if(summaries.length > position) {
            setSummary(summaries[position]);
        } else {
            setSummary(R.string.alarm_turn_off_mode_summary);
        }
        // Item 0 always shows the default summary, which overrides the array entry set above.
        if (position == 0) {
            setSummary(R.string.alarm_turn_off_mode_summary);
        }
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        super.onRestoreInstanceState(state);
        Logger.logError("onRestoreInstanceState");
    }

    @Subscribe
    public void refreshCheckedItem(Integer position) {
    	Logger.logError("refreshCheckedItem: " + position);
        if (adapter != null) {
            adapter.setSelectedPosition(position);
            checkedItem = position;
        } else if (listView != null) {
            adapter = (OptionAdapter) listView.getAdapter();
            adapter.setSelectedPosition(position);
            checkedItem = position;
        } else {
            Answers.getInstance().logCustom(new CustomEvent("TurnOffPref,list == null"));
        }
    }
    
    /**
     * Bus handler: a value of 1 restores the item and value that were saved when the row was
     * tapped. Any other value is ignored.
     */
    @Subscribe
    public void cancelCheckedItem(Short position) {
    	Logger.logError("cancelCheckedItem: " + position);
        if (position == 1) {
            if (adapter != null) {
                adapter.setSelectedPosition(previousItem);
                checkedItem = previousItem;
                AlarmSettings.getInstance().setTurnOffValue(previousValue);
            } else if (listView != null) {
                adapter = (OptionAdapter) listView.getAdapter();
                adapter.setSelectedPosition(previousItem);
                checkedItem = previousItem;
                AlarmSettings.getInstance().setTurnOffValue(previousValue);
            }
        }
    }
}
