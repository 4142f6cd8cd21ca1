/*
 * Handles the history screen's header buttons. The arrows move the shared calendar one month back
 * or forward and reload the records. The settings button opens a dialog that confirms deleting the
 * history.
 */
package droom.sleepIfUCanonh.activity;

import android.view.View;
import android.view.Window;

import java.util.Calendar;

import droom.sleepIfUCanonh.R;

class HistoryClickListener implements View.OnClickListener {
   final HistoryActivity activity;
   HistoryClickListener(HistoryActivity activity) {
      this.activity = activity;
   }
   @Override
   public void onClick(View view) {
      switch (view.getId())
      {
         case R.id.ivLeft:
         {
            // Calendar months run 0 to 11, so stepping back from 0 sets 11 and the previous year;
            // the right arrow mirrors this, going from 11 to 0 and the next year.
            if (activity.calendar.get(Calendar.MONTH) == 0)
            {
               activity.calendar.set(Calendar.MONTH,11);
               activity.calendar.set(Calendar.YEAR,activity.calendar.get(Calendar.YEAR) - 1);
            }
            else
            {
               activity.calendar.set(Calendar.MONTH,activity.calendar.get(Calendar.MONTH) - 1);
            }
            // The header and the records are refreshed from the activity's stored cursor only
            // after the calendar has moved.
            activity.updateDateHeader();
            activity.showHistory(activity.loadRecords(activity.historyCursor));
            break;
         }
         case R.id.ivRight:
         {
            if (activity.calendar.get(Calendar.MONTH) == 11)
            {
               activity.calendar.set(Calendar.MONTH,0);
               activity.calendar.set(Calendar.YEAR,activity.calendar.get(Calendar.YEAR) + 1);
            }
            else
            {
               activity.calendar.set(Calendar.MONTH,activity.calendar.get(Calendar.MONTH) + 1);
            }
            activity.updateDateHeader();
            activity.showHistory(activity.loadRecords(activity.historyCursor));
            break;
         }
         case R.id.settingButton:
         {
            // A new dialog is made on each tap and kept in deleteDialog, because
            // DeleteHistoryListener dismisses whatever that field holds. The no-title feature must
            // be requested before the dialog is shown.
            activity.deleteDialog = new CustomDialog(activity,activity.getResources().getString(R.string.delete_history),activity.deleteConfirmListener);
            activity.deleteDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            activity.deleteDialog.show();
         }
      }
   }
}
