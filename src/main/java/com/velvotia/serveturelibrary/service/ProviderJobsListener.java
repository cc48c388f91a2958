package com.velvotia.serveturelibrary.service;

import com.velvotia.serveturelibrary.model.AvailableListItem;
import com.velvotia.serveturelibrary.model.Request;

import java.util.List;

/**
 * Receives the provider jobs service's lists as they change.
 */
public interface ProviderJobsListener {

    /**
     * @param noRefreshList true keeps the shown list as it is and only stores the new one
     */
    void onAvailableRequestsUpdated(List<AvailableListItem> availableRequestList, boolean noRefreshList);

    void onSessionsRequestsUpdated(List<Request> allRequests);

    void onSingleRequestUpdated(Request request);

    /**
     * The request this listener shows, or -1 for none.
     */
    int getConcerningRequestId();
}
