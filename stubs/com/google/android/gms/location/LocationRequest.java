/* Stand-in for com.google.android.gms.location.LocationRequest (play-services-location): the settings of a location
 * request made through the stand-in FusedLocationProviderClient. */
package com.google.android.gms.location;

public class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;

    private int priority = 102;
    private int numUpdates = Integer.MAX_VALUE;

    private LocationRequest() {
    }

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public int getPriority() {
        return priority;
    }

    /**
     * Any int is accepted here, while the real setPriority throws IllegalArgumentException for an
     * unknown priority.
     */
    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public int getNumUpdates() {
        return numUpdates;
    }

    public LocationRequest setNumUpdates(int numUpdates) {
        if (numUpdates <= 0)
            throw new IllegalArgumentException("invalid numUpdates: " + numUpdates);
        this.numUpdates = numUpdates;
        return this;
    }
}
