/*
 * Handles taps on the location list. The last row opens the Places autocomplete search, and any
 * other row becomes the dialog's selected row. The search result goes to the dialog's activity
 * with request code 121, not to this listener.
 */
package droom.sleepIfUCanonh.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;

import droom.sleepIfUCanonh.utils.Logger;

class LocationItemClickListener implements AdapterView.OnItemClickListener {
    final LocationPrefDialog dialog;

    LocationItemClickListener(LocationPrefDialog dialog) {
        this.dialog = dialog;
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Logger.logError(this.dialog.adapter.getItem(position) + ", at index " + position + " clicked");
        this.dialog.adapter.notifyDataSetChanged();
        // The add-new entry stays last because LocationPrefDialog inserts saved places at index 1,
        // ahead of it.
        if (position == this.dialog.adapter.getCount() - 1) {
            Logger.logError("search open");

            try {
                AutocompleteFilter filter = (new AutocompleteFilter.Builder()).setTypeFilter(5).build();
                Intent intent = (new PlaceAutocomplete.IntentBuilder(2)).setFilter(filter).build(this.dialog.activity);
                this.dialog.activity.startActivityForResult(intent, 121);
            } catch (GooglePlayServicesRepairableException e) {
                ;
            } catch (GooglePlayServicesNotAvailableException e) {
                ;
            }
        } else {
            this.dialog.adapter.setSelected(position);
        }

    }
}
