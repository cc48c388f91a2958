package com.velvotia.serveturelibrary.service;

import android.os.Binder;

import com.velvotia.serveturelibrary.model.Request;

import java.util.List;

/**
 * Gives bound clients access to the requester service's static request list.
 */
public class RequesterJobsBinder extends Binder {


    private RequesterJobsService requesterJobsService;

    public RequesterJobsBinder(RequesterJobsService requesterJobsService) {
        this.requesterJobsService = requesterJobsService;
    }

    /**
     * gets the request for the specified request id
     * @param requestId request id from server
     * @return the request, or null
     */
    public Request getRequest(int requestId) {
        // Linear search over the static list. The first match wins, and null is returned when none
        // is found.
        for(Request request : RequesterJobsService.getRequests()) {
            if(request.getRequestId() == requestId) {
                return request;
            }
        }
        return null;
    }

    /**
     * Retrieves all the requests
     * @return list of requests
     */
    public List<Request> getRequests() {
        return RequesterJobsService.getRequests();
    }


    /**
     * Adds the created job to current service list
     * @param request created request
     */
    public void addRequest(Request request) { requesterJobsService.addRequest(request);}
}
