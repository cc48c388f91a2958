/*
 * Collects provider ids and a marketplace id for one request; providers are added one at a time to
 * a list created at construction.
 */
package com.velvotia.serveturelibrary.model.serverRequest;

import java.util.ArrayList;
import java.util.List;

public class ProviderLocationObject {

    private List<Integer> providerList;
    private int marketPlaceId;

    public ProviderLocationObject(){
        providerList = new ArrayList<>();
    }

    public void setMarketPlace(int marketPlace){
        this.marketPlaceId = marketPlace;
    }

    public void setProviderId(int providerId){
        // Each call appends, so a repeated id is kept as a duplicate entry.
        providerList.add(providerId);
    }
}
