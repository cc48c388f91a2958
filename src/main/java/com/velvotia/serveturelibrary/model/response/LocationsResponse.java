package com.velvotia.serveturelibrary.model.response;

import com.velvotia.serveturelibrary.model.StratusLocation;

import java.util.List;

/**
 * Answer of getPlaces: the requester's locations.
 */
public class LocationsResponse extends BaseResponse {

    private List<StratusLocation> locationList;

    public List<StratusLocation> getLocationList() {
        return locationList;
    }
}
