// Stand-in for Google Play services: thrown when the Play services app needs an update (never here, where it is missing).
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
    public GooglePlayServicesRepairableException(String message) {
        super(message);
    }
}
