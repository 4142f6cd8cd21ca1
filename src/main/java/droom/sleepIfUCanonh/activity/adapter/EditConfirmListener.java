/*
 * Handles the confirm button of the label edit dialog: it replaces the label at adapter.index with
 * the dialog text, refreshes the list, saves the labels and then closes the dialog.
 */
package droom.sleepIfUCanonh.activity.adapter;

import android.view.View;

import droom.sleepIfUCanonh.utils.AppUtils;
import droom.sleepIfUCanonh.utils.Logger;

/**
 * Implements listener for confirmation of edit of barcode name
 */
class EditConfirmListener implements android.view.View.OnClickListener {
    final BarcodeListAdapter adapter;

    EditConfirmListener(BarcodeListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view) {
        String s = adapter.labelDialog.getLabel();
        Logger.logError((new StringBuilder()).append("textOfEditText: ").
                append(s).toString());
        // A null label leaves the list and the saved labels untouched, but the dialog still
        // closes.
        if(null != s)
        {
            adapter.labels.set(adapter.index, s);
            adapter.notifyDataSetChanged();
            AppUtils.saveBarcodes(adapter.context, adapter.labels);
        }
        if(null != adapter.labelDialog) adapter.labelDialog.dismiss();
    }
}
