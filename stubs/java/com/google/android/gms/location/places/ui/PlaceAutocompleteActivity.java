// Stand-in for the Google Play services place picker: a small search screen over Android's Geocoder; a tapped result returns its name and coordinates.
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.android.gms.location.places.AutocompleteFilter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PlaceAutocompleteActivity extends Activity {
    private static final int MAX_RESULTS = 5;
    // CommonStatusCodes.ERROR
    private static final int STATUS_ERROR = 13;

    private final List<Address> addresses = new ArrayList<Address>();
    private final List<String> labels = new ArrayList<String>();
    private ArrayAdapter<String> adapter;
    private EditText query;
    private Geocoder geocoder;
    private boolean citiesOnly;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (getIntent().getIntExtra(PlaceAutocomplete.EXTRA_MODE, 0) == PlaceAutocomplete.MODE_OVERLAY) {
            setTheme(android.R.style.Theme_DeviceDefault_Light_Dialog_MinWidth);
        }
        super.onCreate(savedInstanceState);
        geocoder = new Geocoder(this);
        // Only the cities filter changes the results here; Play services also applies its address,
        // establishment, geocode and regions filters.
        citiesOnly = getIntent().getIntExtra(PlaceAutocomplete.EXTRA_TYPE_FILTER, 0)
                == AutocompleteFilter.TYPE_FILTER_CITIES;

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(this);
        query = new EditText(this);
        query.setSingleLine(true);
        query.setHint(android.R.string.search_go);
        bar.addView(query, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        Button search = new Button(this);
        search.setText(android.R.string.search_go);
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Searches only when the button is pressed; Google's picker updates its
                // predictions as the user types.
                search(query.getText().toString().trim());
            }
        });
        bar.addView(search);
        root.addView(bar);

        ListView results = new ListView(this);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, labels);
        results.setAdapter(adapter);
        results.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                pick(addresses.get(position));
            }
        });
        root.addView(results, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(root);
    }

    void search(String text) {
        if (text.length() == 0) {
            return;
        }
        if (!Geocoder.isPresent()) {
            fail("Geocoder not available");
            return;
        }
        if (Build.VERSION.SDK_INT >= 33) {
            geocoder.getFromLocationName(text, MAX_RESULTS, new Geocoder.GeocodeListener() {
                @Override
                public void onGeocode(final List<Address> found) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showResults(found);
                        }
                    });
                }

                @Override
                public void onError(final String errorMessage) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            fail(String.valueOf(errorMessage));
                        }
                    });
                }
            });
            return;
        }
        try {
            showResults(geocoder.getFromLocationName(text, MAX_RESULTS));
        } catch (IOException e) {
            fail(String.valueOf(e.getMessage()));
        }
    }

    private void showResults(List<Address> found) {
        addresses.clear();
        labels.clear();
        if (found != null) {
            for (Address address : found) {
                String name = nameOf(address);
                if (name != null && address.hasLatitude() && address.hasLongitude()) {
                    addresses.add(address);
                    labels.add(address.getCountryName() == null ? name : name + ", " + address.getCountryName());
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    private String nameOf(Address address) {
        if (citiesOnly) {
            return address.getLocality();
        }
        return address.getFeatureName() != null ? address.getFeatureName() : address.getLocality();
    }

    private void pick(Address address) {
        Intent data = new Intent();
        data.putExtra(PlaceAutocomplete.EXTRA_NAME, nameOf(address));
        data.putExtra(PlaceAutocomplete.EXTRA_LATITUDE, address.getLatitude());
        data.putExtra(PlaceAutocomplete.EXTRA_LONGITUDE, address.getLongitude());
        setResult(RESULT_OK, data);
        finish();
    }

    private void fail(String message) {
        Intent data = new Intent();
        data.putExtra(PlaceAutocomplete.EXTRA_STATUS_CODE, STATUS_ERROR);
        data.putExtra(PlaceAutocomplete.EXTRA_STATUS_MESSAGE, message);
        setResult(PlaceAutocomplete.RESULT_ERROR, data);
        finish();
    }
}
