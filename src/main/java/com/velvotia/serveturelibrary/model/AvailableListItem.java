package com.velvotia.serveturelibrary.model;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

/**
 * A row in the available list: a single request, a bundled job or an external job. Also a map
 * cluster item, placed at getPosition().
 */
public interface AvailableListItem extends ClusterItem {

    boolean isJob();

    @Override
    LatLng getPosition();

    int getJobId();

    int getJobInstanceId();

    void appendRequest(Request request);

    int getWhenType();

    long getTimeTilExpires();

    Request getRequest();

    // Map markers show no title or snippet.
    @Override
    default String getTitle() {
        return null;
    }

    @Override
    default String getSnippet() {
        return null;
    }
}
