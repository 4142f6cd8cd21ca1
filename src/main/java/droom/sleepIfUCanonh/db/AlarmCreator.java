/*
 * Parcelable factory for Alarm: builds one from a Parcel through Alarm(Parcel) and allocates typed
 * Alarm arrays.
 */
package droom.sleepIfUCanonh.db;

import android.os.Parcel;
import android.os.Parcelable;

final class AlarmCreator implements Parcelable.Creator {
    public Alarm createFromParcel(Parcel p) {
        return new Alarm(p);
    }

    public Alarm[] newArray(int size) {
        return new Alarm[size];
    }
}
