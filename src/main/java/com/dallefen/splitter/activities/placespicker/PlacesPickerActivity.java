/*
 * Shows nearby places in a list and sends the tapped one back to the caller. onCreate connects the
 * list adapter to the view model's two live data streams. The signal stream shows a GPS-off
 * message. The places stream refills the list with "name\naddress" rows. The location lookup
 * starts in onPostCreate if fine-location permission is already granted, otherwise after the
 * permission dialog returns with a grant.
 */
package com.dallefen.splitter.activities.placespicker;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.dallefen.friends.R;

import java.util.ArrayList;

/**
 * Lists the places near the current location that PlacesPickerViewModel finds; the tapped one goes back to the
 * caller in "extra-place" (RESULT_OK).
 */
public class PlacesPickerActivity extends CoroutineScopeActivity {
    private PlacesPickerViewModel viewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_places_picker);
        TextView status = findViewById(R.id.tv_places_status);
        ListView list = findViewById(R.id.lv_places);
        // The adapter starts empty; only the places observer fills it.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        list.setAdapter(adapter);

        viewModel = new PlacesPickerViewModel(this, this);
        viewModel.getSignalLiveData().observe(this, unit -> status.setText(R.string.gps_is_off));
        viewModel.getPlacesLiveData().observe(this, places -> {
            adapter.clear();
            for (Place place : places) {
                adapter.add(place.getName() + "\n" + place.getAddress());
            }
            // An empty result shows the no-places text, and any other result clears the status
            // line, which also removes an earlier GPS-off message.
            status.setText(places.isEmpty() ? getString(R.string.no_places_found) : "");
        });
        list.setOnItemClickListener((parent, view, position, id) -> {
            // The clicked position indexes the live data's current list, which matches the adapter
            // rows because the observer adds them in the same order.
            setResult(RESULT_OK, new Intent().putExtra("extra-place", viewModel.getPlacesLiveData().getValue().get(position)));
            finish();
        });
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // the view model builds its location request on the lifecycle's ON_CREATE, which follows onCreate
        if (hasLocationPermission()) {
            viewModel.requestCurrentLocation();
        } else {
            // Request code 1 is never checked on return; onRequestPermissionsResult just checks
            // the permission again.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
        }
    }

    private boolean hasLocationPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Checking the permission itself instead of grantResults means a denial starts no lookup
        // and leaves the list empty.
        if (hasLocationPermission()) {
            viewModel.requestCurrentLocation();
        }
    }
}
