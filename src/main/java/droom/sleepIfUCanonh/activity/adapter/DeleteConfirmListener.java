package droom.sleepIfUCanonh.activity.adapter;

import android.view.View;

import droom.sleepIfUCanonh.activity.BarcodeSelectActivity;
import droom.sleepIfUCanonh.utils.AlarmSettings;
import droom.sleepIfUCanonh.utils.AppUtils;
import droom.sleepIfUCanonh.utils.BusProvider;

/**
 * Implements listener for confirmation button for deleting selected barcode
 */
class DeleteConfirmListener implements android.view.View.OnClickListener {
    final BarcodeListAdapter adapter;

    DeleteConfirmListener(BarcodeListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view) {
        // The label is removed first. The checks below compare the removed index with the
        // selection, and every item after the removed one has now moved up by one.
        adapter.labels.remove(adapter.index);
        if (adapter.index == adapter.selectedPosition) {
            adapter.selectedPosition = -1;
            AlarmSettings.getInstance().setTurnOffValue(null);
            adapter.shortValue = new Short("0");
            BusProvider.getBus().post(new Integer(0));
        } else
        if (adapter.index < adapter.selectedPosition) {
			// A row above the selection was removed, so the selection moves up one. For example,
			// selected 3 and deleted 1 gives 2, which is saved as the turn-off value "2".
			adapter.selectedPosition--;
            AlarmSettings.getInstance().setTurnOffValue((new StringBuilder()).append(adapter.selectedPosition).append("").toString());
        }
        adapter.notifyDataSetChanged();
        AppUtils.saveBarcodes(adapter.context, adapter.labels);
        // Once the last barcode is gone, the activity is told to clear.
        if (adapter.context instanceof BarcodeSelectActivity)
            if (adapter.labels.size() == 0) {
            	((BarcodeSelectActivity) adapter.context).setClear(true);
            }
        if (adapter.customDialog != null)
            adapter.customDialog.dismiss();
    }
}
