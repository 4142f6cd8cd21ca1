/*
 * Gson type token for the saved places list, used by LocationDialogClickListener to parse the
 * stored JSON into an ArrayList of PlaceInfo.
 */
package droom.sleepIfUCanonh.activity;

import com.google.gson.reflect.TypeToken;

import droom.sleepIfUCanonh.utils.PlaceInfo;

import java.util.ArrayList;

class SavedLocationListToken extends TypeToken<ArrayList<PlaceInfo>> {
    final LocationDialogClickListener listener;

    SavedLocationListToken(LocationDialogClickListener listener) {
        this.listener = listener;
    }
}
