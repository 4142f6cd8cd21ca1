package droom.sleepIfUCanonh.activity;

import android.view.View;

import droom.sleepIfUCanonh.db.HistoryTable;

/**
 * Confirms history deletion: clears the table, empties the view and closes the dialog.
 */
class DeleteHistoryListener implements View.OnClickListener {
   final HistoryActivity activity;
   DeleteHistoryListener(HistoryActivity activity) {
      this.activity = activity;
   }
   @Override
   public void onClick(View view) {
      HistoryTable.deleteAll(activity.appContext);
      activity.showHistory(false);
      // The cursor is closed and dropped after the table is cleared, so later month changes load from null.
      if (activity.historyCursor != null) activity.historyCursor.close();
      activity.historyCursor = null;
      activity.deleteDialog.dismiss();
   }
}
