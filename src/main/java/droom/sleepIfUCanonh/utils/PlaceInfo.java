package droom.sleepIfUCanonh.utils;

/**
 * A place the user picked for the weather panel. Stored with Gson as a list under the default
 * preference "LOCATION_SAVED", so the field names are part of the stored data.
 */
public class PlaceInfo {
    private String name;
    private double latitude;
    private double longitude;
    /**
     * Locality used for the weather lookup. A place picked by name is its own locality.
     */
    private String locality;

    public PlaceInfo(String name, double latitude, double longitude) {
        this.name = name;
        this.latitude = latitude;
        this.longitude = longitude;
        this.locality = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Falls back to the name for entries stored without a locality.
     */
    public String getLocality() {
        return locality != null ? locality : name;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
