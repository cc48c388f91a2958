package com.velvotia.serveturelibrary.model.targetLocation;

import com.google.android.gms.maps.model.LatLng;

/**
 * Last reported position of a provider.
 */
public class ProviderLocation {

    private int providerId;
    private double latitude;
    private double longitude;

    public int getProviderId() {
        return providerId;
    }

    public LatLng getLatLng() {
        return new LatLng(latitude, longitude);
    }
}
