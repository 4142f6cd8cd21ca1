// Stand-in for Google Play services location: what a fused location request asks for.
package com.google.android.gms.location;

public final class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;
    public static final int PRIORITY_LOW_POWER = 104;
    private static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;

    private int priority = PRIORITY_BALANCED_POWER_ACCURACY;
    private int numUpdates = Integer.MAX_VALUE;
    private long interval = 60 * 60 * 1000L;

    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    /**
     * No check here; Play services throws IllegalArgumentException for a count of zero or less.
     */
    public LocationRequest setNumUpdates(int numUpdates) {
        this.numUpdates = numUpdates;
        return this;
    }

    public LocationRequest setInterval(long millis) {
        this.interval = millis;
        return this;
    }

    int getPriority() {
        return priority;
    }

    int getNumUpdates() {
        return numUpdates;
    }

    long getInterval() {
        return interval;
    }
}
