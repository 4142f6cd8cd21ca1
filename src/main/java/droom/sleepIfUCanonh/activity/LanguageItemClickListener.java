/*
 * Records a tapped row of the language picker: the adapter marks the row, and the dialog's
 * selectedCode takes the code at the same index, which the OK button later saves.
 */
package droom.sleepIfUCanonh.activity;

import android.view.View;
import android.widget.AdapterView;

import droom.sleepIfUCanonh.utils.Logger;

class LanguageItemClickListener implements AdapterView.OnItemClickListener {
    final CountryPickerDialog dialog;

    LanguageItemClickListener(CountryPickerDialog dialog) {
        this.dialog = dialog;
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // codes needs an entry for every row, because position indexes it with no check.
        this.dialog.adapter.setSelectedPosition(position);
        Logger.logError("### pos : " + position + ", code : " + this.dialog.codes[position]);
        // Without a tap, selectedCode stays on the row the dialog opened checked.
        this.dialog.selectedCode = this.dialog.codes[position];
    }
}
