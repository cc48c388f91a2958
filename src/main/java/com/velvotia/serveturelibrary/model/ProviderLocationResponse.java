package com.velvotia.serveturelibrary.model;

import com.velvotia.serveturelibrary.model.response.BaseResponse;
import com.velvotia.serveturelibrary.model.targetLocation.ProviderLocation;

import java.util.List;

/**
 * Answer of getProviderLocations: the last known position of each asked provider.
 */
public class ProviderLocationResponse extends BaseResponse {

    private List<ProviderLocation> providerLocationList;

    public List<ProviderLocation> getProviderLocationList() {
        return providerLocationList;
    }
}
