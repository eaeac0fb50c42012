/*
 * Drives the places picker activity under Robolectric against a local places server that serves a
 * stub venue file, with location permission granted and the GPS provider switched on or off per
 * test. open starts the server, sets up the shadow location manager and builds the activity, and
 * only then simulates a fix. awaitList polls the list until it fills or a deadline passes, and
 * stopServer shuts the server down after each test. One test checks the order of the list and the
 * result returned on a tap; the other checks the GPS-off message and an empty list.
 */
package com.dallefen.splitter.activities.placespicker;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ListView;
import android.widget.TextView;

import com.dallefen.friends.R;
import com.dallefen.splitter.AppTest;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

import places.PlacesServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PlacesPickerActivityTest extends AppTest {
    private PlacesServer server;

    private PlacesPickerActivity open(boolean gps) throws Exception {
        // Listens on port 8089 and is given the same client id and secret strings the app reads
        // from its resources.
        server = new PlacesServer(8089, "stubs/places/venues.json", app().getString(R.string.foursquare_client_id), app().getString(R.string.foursquare_client_secret));
        server.start();
        // Granted before the activity is built, so the permission is already in place when setup
        // takes the activity through its lifecycle.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, gps);
        PlacesPickerActivity activity = Robolectric.buildActivity(PlacesPickerActivity.class).setup().get();
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(51.5093);
        here.setLongitude(-0.0795);
        // Simulated after setup, so any location listener the activity registered during its
        // lifecycle receives this fix.
        shadowOf(lm).simulateLocation(here);
        return activity;
    }

    private static ListView awaitList(PlacesPickerActivity activity, long ms) throws InterruptedException {
        ListView list = activity.findViewById(R.id.lv_places);
        // Stops at the first non-empty count or at the deadline. Each pass runs pending
        // main-looper work and sleeps 50 ms so work on other threads can finish; 8000 ms allows
        // about 160 passes. The list is returned even if it is still empty, which the GPS-off test
        // relies on.
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end && list.getCount() == 0; ) {
            idle();
            Thread.sleep(50);
        }
        return list;
    }

    @After
    public void stopServer() {
        if (server != null) server.stop();
    }

    @Test
    public void listsThePlacesNearTheCurrentLocationNearestFirstAndReturnsTheTappedOne() throws Exception {
        PlacesPickerActivity activity = open(true);
        ListView list = awaitList(activity, 8000);
        assertEquals(5, list.getCount());
        // Each item is a name and an address joined by a newline; by the test's name, index 0 is
        // the nearest venue and index 4 the farthest.
        assertEquals("Riverside Books\n12 Bank Road", list.getItemAtPosition(0));
        assertEquals("Hilltop Pharmacy\n3 Crown Hill", list.getItemAtPosition(4));
        shadowOf(list).performItemClick(4);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("Hilltop Pharmacy", ((Place) shadowOf(activity).getResultIntent().getParcelableExtra("extra-place")).getName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withGpsOffSaysSoAndListsNothing() throws Exception {
        PlacesPickerActivity activity = open(false);
        idle();
        assertEquals(activity.getString(R.string.gps_is_off), ((TextView) activity.findViewById(R.id.tv_places_status)).getText().toString());
        // Waiting the full 3 seconds shows that nothing arrives later, not only that the list is
        // empty straight away.
        assertEquals(0, awaitList(activity, 3000).getCount());
    }
}
