/* Stand-in for com.google.android.gms.location.LocationServices (play-services-location, whose fused client needs the
 * Play services app and never delivers here): hands out the stand-in client, which hands on to LocationManager. */
package com.google.android.gms.location;

import android.content.Context;

public class LocationServices {
    private LocationServices() {
    }

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }
}
