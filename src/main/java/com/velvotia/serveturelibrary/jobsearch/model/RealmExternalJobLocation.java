package com.velvotia.serveturelibrary.jobsearch.model;

import com.google.android.gms.maps.model.LatLng;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * The geocoded position of an external job, keyed by the job's order id.
 */
public class RealmExternalJobLocation extends RealmObject {

    @PrimaryKey
    private long id;
    private LatLng latlong;

    public RealmExternalJobLocation() {
    }

    public RealmExternalJobLocation(long id, LatLng latlong) {
        this.id = id;
        this.latlong = latlong;
    }

    public long getId() {
        return id;
    }

    public LatLng getLatlong() {
        return latlong;
    }
}
