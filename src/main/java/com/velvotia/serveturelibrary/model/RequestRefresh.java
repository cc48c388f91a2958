package com.velvotia.serveturelibrary.model;

import java.util.List;

/**
 * New status, completion flags and provider list of a request, carried by a RequestRefreshEvent.
 */
public class RequestRefresh {

    private int requestId;
    private Status status;
    private boolean serviceCheckin;
    private boolean serviceComplete;
    private boolean requesterComplete;
    private List<Provider> providerList;

    public int getRequestId() {
        return requestId;
    }

    public Status getStatus() {
        return status;
    }

    public boolean isServiceCheckin() {
        return serviceCheckin;
    }

    public boolean isServiceComplete() {
        return serviceComplete;
    }

    public boolean isRequesterComplete() {
        return requesterComplete;
    }

    public List<Provider> getProviderList() {
        return providerList;
    }
}
