/*
 * Passes each tapped list row's position to the barcode screen's adapter as its selection, logging
 * the index first.
 */
package droom.sleepIfUCanonh.activity;

import android.view.View;
import android.widget.AdapterView;

import droom.sleepIfUCanonh.utils.Logger;

/* package */ class BarcodeItemClickListener implements AdapterView.OnItemClickListener {
    final BarcodeSelectActivity activity;

    /**
     * Creates a new listener for {@code BarcodeSelectActivity}.
     */
    BarcodeItemClickListener(final BarcodeSelectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View v, final int position, final long id) {
        Logger.logError("clicked : " + position);
        // The raw row index is stored as is; no bounds check is done here.
        activity.adapter.setSelectedPosition(position);
    }
}
