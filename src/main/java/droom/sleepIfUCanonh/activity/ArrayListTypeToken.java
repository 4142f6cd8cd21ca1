/*
 * Subclasses Gson's TypeToken so that the full generic type ArrayList<PlaceInfo> survives erasure
 * and can be handed to Gson.
 */
package droom.sleepIfUCanonh.activity;

import com.google.gson.reflect.TypeToken;

import droom.sleepIfUCanonh.utils.PlaceInfo;

import java.util.ArrayList;

class ArrayListTypeToken extends TypeToken<ArrayList<PlaceInfo>> {
    final SettingActivity activity;

    ArrayListTypeToken(SettingActivity activity) {
        this.activity = activity;
    }
}
