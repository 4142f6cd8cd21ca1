/*
 * Dispatches clicks on a row's delete and edit icons. It reads the row position from the view's
 * tag into adapter.index, then opens either a CustomDialog wired to deleteConfirmListener or a
 * LabelEditDialog wired to editConfirmListener. Those confirm listeners act on adapter.index
 * later, so it has to be set before the dialog is shown.
 */
package droom.sleepIfUCanonh.activity.adapter;

import android.view.View;
import android.view.Window;

import droom.sleepIfUCanonh.R;
import droom.sleepIfUCanonh.activity.CustomDialog;
import droom.sleepIfUCanonh.activity.LabelEditDialog;
import droom.sleepIfUCanonh.utils.Logger;

/**
 * Implements listener for edit / delete button in list item
 */
class EditDeleteClickListener implements View.OnClickListener {
    final BarcodeListAdapter adapter;

    EditDeleteClickListener(BarcodeListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.ivDelete :
                Logger.logError((new StringBuilder()).append("ivDelete, pos : ").append(view.getTag()).toString());
                // The tag must be the Integer row position; the delete confirm listener removes
                // the label at this index.
                adapter.index = ((Integer) view.getTag()).intValue();
                adapter.customDialog = new CustomDialog(adapter.context, adapter.context.getResources().getString(R.string.delete_barcode), adapter.deleteConfirmListener);
                // Window features must be requested before show() builds the dialog's content.
                adapter.customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                adapter.customDialog.show();
                break;
            case R.id.ivEdit:
                Logger.logError((new StringBuilder()).append("ivEdit, pos : ").append(view.getTag()).toString());
                adapter.index = ((Integer) view.getTag()).intValue();
                // Prefilled with the label at the tapped position and themed by colorIndex.
                adapter.labelDialog = new LabelEditDialog(adapter.context, adapter.colorIndex, adapter.labels.get(((Integer) view.getTag()).intValue()), adapter.editConfirmListener);
                adapter.labelDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                adapter.labelDialog.show();
                break;
        }
    }
}
