package com.velvotia.serveturelibrary.service;

import android.os.Binder;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonObject;
import com.velvotia.serveturelibrary.model.Request;
import com.velvotia.serveturelibrary.model.requester.resolvedAttributes.ResolvedAttribute;
import com.velvotia.serveturelibrary.server.callback.VelvotiaApiCallback;

import java.util.List;

/**
 * Gives bound screens the provider jobs service's job actions and session list.
 */
public class ProviderJobsBinder extends Binder {

    private ProviderJobsService providerJobsService;

    public ProviderJobsBinder(ProviderJobsService providerJobsService) {
        this.providerJobsService = providerJobsService;
    }

    /**
     * @param eta minutes to arrival, or -1 when the job asks for none
     */
    public void acceptJob(int requestId, int eta, VelvotiaApiCallback callback) {
        providerJobsService.acceptJob(requestId, eta, callback);
    }

    /**
     * @param choiceId chosen decline reason, 0 for none
     * @param attributeId attribute the decline reason belongs to, 0 for none
     */
    public void declineJob(int requestId, int choiceId, int attributeId, VelvotiaApiCallback callback) {
        providerJobsService.declineJob(requestId, choiceId, attributeId, callback);
    }

    public void checkIn(int requestId, LatLng latLng, VelvotiaApiCallback callback) {
        providerJobsService.checkInInterpreter(requestId, latLng, callback);
    }

    /**
     * @param checkoutDatetime when the provider checked out
     */
    public void endJob(int requestId, List<ResolvedAttribute> statuses, List<JsonObject> dynamicFields,
                       String checkoutDatetime, LatLng latLng, VelvotiaApiCallback callback) {
        providerJobsService.endJob(requestId, statuses, dynamicFields, checkoutDatetime, latLng, callback);
    }

    /**
     * Fetches the request again; the result arrives as a RequestUpdateEvent.
     */
    public void refreshRequestDetails(int requestId) {
        providerJobsService.refreshRequest(requestId);
    }

    public void cancelRequest(int requestId) {
        providerJobsService.cancelRequest(requestId);
    }

    public void onJobOrderCancelled(int jobInstanceId) {
        providerJobsService.onJobOrderCancelled(jobInstanceId);
    }

    public List<Request> getSessions() {
        return ProviderJobsService.getAllSessions();
    }
}
