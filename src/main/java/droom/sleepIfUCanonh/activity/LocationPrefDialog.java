/*
 * Dialog for choosing the location preference. When it first builds its adapter, it fills a
 * LocationAdapter with the default entry, the places saved as JSON under
 * SettingActivity.LOCATION_SAVED_KEY and a final add-new entry, then checks the row saved earlier.
 * Row taps go to LocationItemClickListener, which opens the place search from the last row. The OK
 * and Cancel buttons go to LocationDialogClickListener, which writes loc_pref and loc_pref_index
 * and updates the Preference summary.
 */
package droom.sleepIfUCanonh.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.places.Places;
import com.google.gson.Gson;

import droom.sleepIfUCanonh.R;
import droom.sleepIfUCanonh.activity.adapter.LocationAdapter;
import droom.sleepIfUCanonh.utils.AppUtils;
import droom.sleepIfUCanonh.utils.Logger;
import droom.sleepIfUCanonh.utils.PlaceInfo;

import java.util.ArrayList;
import java.util.Iterator;

public class LocationPrefDialog extends Dialog {
    /**
     * Keys in the default shared preferences, holding the chosen place name and its row index
     * stored as a string.
     */
    public static String locPrefKey = "loc_pref";
    public static String locPrefIndexKey = "loc_pref_index";
    private GoogleApiClient apiClient;
    /**
     * Built in onCreate only while still null. If setAdapter supplied one, or onCreate has run
     * before, the whole rebuild is skipped and the existing rows and selection are kept.
     */
    LocationAdapter adapter = null;
    Context context;
    int colorIndex;
    Activity activity = null;
    ListView listView;
    Preference preference;
    View.OnClickListener buttonClickListener = new LocationDialogClickListener(this);
    AdapterView.OnItemClickListener itemClickListener = new LocationItemClickListener(this);
    private ArrayList<String> locations = new ArrayList();
    AlertDialog.Builder alertDialogBuilder;

    public LocationPrefDialog(Context context, int colorIndex, Activity activity, Preference preference) {
        super(context);
        this.context = context;
        this.colorIndex = colorIndex;
        this.activity = activity;
        this.preference = preference;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_location_pref);
        TextView header = this.findViewById(R.id.tvLocation);
        header.setBackgroundColor(this.context.getResources().getColor(AppUtils.getHeaderColor(this.colorIndex)));
        this.listView = this.findViewById(R.id.lvLocation);
        if (this.adapter == null) {
            this.adapter = new LocationAdapter(this.context, R.layout.row_location_list, this.locations);
            // Rows start as the default entry at 0 and the add-new entry at 1, and saved places go
            // between them.
            this.adapter.add(this.context.getString(R.string.location_default));
            this.adapter.add(this.context.getString(R.string.location_add_new));
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
            String locationsJson = prefs.getString(SettingActivity.LOCATION_SAVED_KEY, null);
            Gson gson = new Gson();
            Object savedLocations;
            if (locationsJson != null) {
                savedLocations = (ArrayList)gson.fromJson(locationsJson, (new LocationListToken(this)).getType());
            } else {
                savedLocations = null;
            }

            if (savedLocations != null && ((ArrayList)savedLocations).size() == 0) {
                savedLocations = null;
            }

            if (savedLocations == null) {
                savedLocations = new ArrayList();
            }

            Iterator iterator = ((ArrayList)savedLocations).iterator();

            while(iterator.hasNext()) {
                PlaceInfo place = (PlaceInfo)iterator.next();
                Logger.logError("detected location: " + place.getName());
                // Each place is inserted at index 1, so the list ends up in reverse of the saved
                // order: saved [A, B, C] gives default, C, B, A, add new.
                this.adapter.insert(place.getName(), 1);
            }

            // A missing index reads as -1 and is clamped to the default row 0; a stored value that
            // is not an integer makes parseInt throw NumberFormatException.
            String selectedIndexText = PreferenceManager.getDefaultSharedPreferences(this.context).getString(locPrefIndexKey, "-1");
            int selectedIndex = Integer.parseInt(selectedIndexText);
            if (selectedIndex < 0) {
                selectedIndex = 0;
            }
            // The stored index counts rows as they were when it was saved, and added places shift
            // them; the saved place's name finds its row now (row 0 once it has been dropped).
            if (selectedIndex > 0) {
                selectedIndex = Math.max(0, this.adapter.getPosition(prefs.getString(locPrefKey, null)));
            }

            this.adapter.setSelected(selectedIndex);
            this.adapter.notifyDataSetChanged();
        }

        // Attached on every onCreate, including when the adapter was kept from before.
        this.listView.setAdapter(this.adapter);
        this.listView.setOnItemClickListener(this.itemClickListener);
        Button btOk = this.findViewById(R.id.btnOk);

        Button btCancel = this.findViewById(R.id.btnCancel);
        LinearLayout divider = this.findViewById(R.id.llDivider);
        btOk.setOnClickListener(this.buttonClickListener);
        btCancel.setOnClickListener(this.buttonClickListener);
        btOk.setBackgroundResource(AppUtils.getButtonBackground(this.colorIndex));
        btCancel.setBackgroundResource(AppUtils.getButtonBackground(this.colorIndex));
        divider.setBackgroundColor(this.context.getResources().getColor(AppUtils.getDividerColor(this.colorIndex)));
        this.alertDialogBuilder = new AlertDialog.Builder(this.context);
        this.alertDialogBuilder.setTitle(null);
        this.alertDialogBuilder.setPositiveButton(null, null);
        this.alertDialogBuilder.setNegativeButton(null, null);
        // Built against the host activity with the Places geo data and place detection APIs.
        this.apiClient = (new GoogleApiClient.Builder(this.activity)).addApi(Places.GEO_DATA_API).addApi(Places.PLACE_DETECTION_API).build();
    }

    protected void onStop() {
        super.onStop();
    }

    public LocationAdapter getAdapter() {
        return this.adapter;
    }

    /**
     * Takes effect only if called before onCreate builds an adapter. Once a ListView is bound,
     * this changes the field but not the adapter the list already shows.
     */
    public void setAdapter(LocationAdapter adapter) {
        this.adapter = adapter;
    }
}
