/*
 * Handles the Cancel and OK buttons of the location preference dialog. Cancel closes without
 * saving, so any row taps made in the dialog are dropped. OK stores the chosen row's index and
 * name in the default shared preferences and expires cached weather when the name changed. It then
 * shows the name as the preference summary and closes the dialog.
 */
package droom.sleepIfUCanonh.activity;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

import com.google.gson.Gson;

import droom.sleepIfUCanonh.R;
import droom.sleepIfUCanonh.utils.Logger;

import java.util.ArrayList;

class LocationDialogClickListener implements View.OnClickListener {
    final LocationPrefDialog dialog;

    LocationDialogClickListener(LocationPrefDialog dialog) {
        this.dialog = dialog;
    }

    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.btnCancel:
                this.dialog.dismiss();
                break;
            case R.id.btnOk:
                Logger.logError("Chosen to commit index " + this.dialog.adapter.getSelected() + "as the pref");
                Gson gson = new Gson();
                String locationsJson = PreferenceManager.getDefaultSharedPreferences(this.dialog.context).getString(SettingActivity.LOCATION_SAVED_KEY, null);
                Object savedLocations;
                if (locationsJson != null) {
                    // The token subclass carries ArrayList<PlaceInfo> as its generic type, so Gson
                    // builds PlaceInfo elements rather than maps.
                    savedLocations = (ArrayList)gson.fromJson(locationsJson, (new SavedLocationListToken(this)).getType());
                } else {
                    savedLocations = null;
                }

                // Missing JSON, JSON that parses to null, and an empty list all end up as a new
                // empty list, so the size call below cannot hit null.
                if (savedLocations != null && ((ArrayList)savedLocations).size() == 0) {
                    savedLocations = null;
                }

                if (savedLocations == null) {
                    savedLocations = new ArrayList();
                }

                Logger.logError("locList size: " + ((ArrayList)savedLocations).size());
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.dialog.context);
                SharedPreferences.Editor editor = prefs.edit();
                String savedIndex = prefs.getString(LocationPrefDialog.locPrefIndexKey, null);
                if (savedIndex == null) {
                    ;
                }

                Logger.logError("saved loc is " + prefs.getString(LocationPrefDialog.locPrefKey, null) + ", chosen is " + this.dialog.adapter.getItem(this.dialog.adapter.getSelected()));
                // Cached weather is expired when the new choice differs from the saved one; none
                // saved is the default entry (the device location).
                String savedPlace = prefs.getString(LocationPrefDialog.locPrefKey, this.dialog.context.getString(R.string.location_default));
                // Example: with nothing saved, choosing the default row compares equal and keeps
                // the refresh time, while choosing a saved place name resets it to 0.
                if (!savedPlace.equals(this.dialog.adapter.getItem(this.dialog.adapter.getSelected()))) {
                    Logger.logError("Reset gap time");
                    // weatherInfo is a separate private preferences file (mode 0), committed on
                    // its own before the location keys below.
                    SharedPreferences weatherPrefs = this.dialog.context.getSharedPreferences("weatherInfo", 0);
                    SharedPreferences.Editor weatherEditor = weatherPrefs.edit();
                    weatherEditor.putLong("weatherRefreshTime", 0L);
                    weatherEditor.commit();
                }

                // The index refers to the current adapter order, which changes as places are
                // added; the dialog finds the row again by the saved name.
                editor.putString(LocationPrefDialog.locPrefIndexKey, Integer.toString(this.dialog.adapter.getSelected()));
                editor.putString(LocationPrefDialog.locPrefKey, this.dialog.adapter.getItem(this.dialog.adapter.getSelected()));
                // Both keys are written in one commit, so the index and the name change together.
                editor.commit();
                // The settings screen shows the new name at once, without rereading preferences.
                this.dialog.preference.setSummary(this.dialog.adapter.getItem(this.dialog.adapter.getSelected()));
                this.dialog.dismiss();
        }

    }
}
