/* Stand-in for com.google.android.gms.location.LocationCallback (play-services-location): receives the fixes of the
 * stand-in FusedLocationProviderClient. */
package com.google.android.gms.location;

public abstract class LocationCallback {
    public void onLocationResult(LocationResult result) {
    }

    public void onLocationAvailability(LocationAvailability availability) {
    }
}
