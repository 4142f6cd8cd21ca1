/*
 * Gson type token for the saved places list, letting LocationPrefDialog parse the stored JSON into
 * an ArrayList of PlaceInfo.
 */
package droom.sleepIfUCanonh.activity;

import com.google.gson.reflect.TypeToken;

import droom.sleepIfUCanonh.utils.PlaceInfo;

import java.util.ArrayList;

class LocationListToken extends TypeToken<ArrayList<PlaceInfo>> {
    final LocationPrefDialog dialog;

    LocationListToken(LocationPrefDialog dialog) {
        this.dialog = dialog;
    }
}
