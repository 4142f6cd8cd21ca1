/*
 * Opens a language picker for the news screen, built from the display-entry and code-value
 * resource arrays with the activity's current languageCode passed in.
 */
package droom.sleepIfUCanonh.activity;

import android.view.View;
import android.view.Window;

import droom.sleepIfUCanonh.R;

class NewsCountryClickListener implements View.OnClickListener {
    final NewsActivity activity;

    NewsCountryClickListener(NewsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        String[] entries = activity.getResources().getStringArray(
                R.array.news_language_list_entries);
        String[] values = activity.getResources()
                .getStringArray(
                        R.array.news_language_code_list_entries);
        CountryPickerDialog languageDialog = new CountryPickerDialog(
                activity,
                entries, values, activity.languageCode);
        languageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // With outside touches and cancel both disabled, the picker can only be closed by its own
        // code.
        languageDialog.setCanceledOnTouchOutside(false);
        languageDialog.setCancelable(false);
        languageDialog.show();

    }
}
