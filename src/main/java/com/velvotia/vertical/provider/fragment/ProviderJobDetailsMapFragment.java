/*
 * Shows a job location as a fixed map preview with a single marker. The map arrives
 * asynchronously, so the marker can be drawn only once both the map and the location exist.
 * onMapReady and setJobLocation both attempt the draw, and whichever of them runs second succeeds.
 */
package com.velvotia.vertical.provider.fragment;

import android.os.Bundle;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.velvotia.vertical.R;

public class ProviderJobDetailsMapFragment extends SupportMapFragment
        implements OnMapReadyCallback {

    private LatLng jobLocation;
    private GoogleMap googleMap;

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getMapAsync(this);
    }

    @Override public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        // Turning off all gestures and the map toolbar keeps the map a static preview.
        googleMap.getUiSettings().setAllGesturesEnabled(false);
        googleMap.getUiSettings().setMapToolbarEnabled(false);
        addLocationMarkerToMap();
    }

    public void setJobLocation(LatLng location) {
        this.jobLocation = location;
        addLocationMarkerToMap();
    }
    private void addLocationMarkerToMap() {
        if (googleMap != null && jobLocation != null) {
            // Clearing first means setting the location again leaves one marker, not two.
            googleMap.clear();
            googleMap.addMarker(new MarkerOptions().position(jobLocation)
                    .visible(true)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.poi)));
            // Jumps the camera to the marker at zoom level 15 without animating.
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(jobLocation,15));
        }
    }
}
