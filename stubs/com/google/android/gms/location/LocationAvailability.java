/* Stand-in for com.google.android.gms.location.LocationAvailability (play-services-location): whether the GPS provider
 * the stand-in client uses can give fixes. */
package com.google.android.gms.location;

public class LocationAvailability {
    private final boolean available;

    LocationAvailability(boolean available) {
        this.available = available;
    }

    public boolean isLocationAvailable() {
        return available;
    }

    @Override
    public String toString() {
        return "LocationAvailability[isLocationAvailable: " + available + "]";
    }
}
