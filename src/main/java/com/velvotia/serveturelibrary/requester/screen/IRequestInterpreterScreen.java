package com.velvotia.serveturelibrary.requester.screen;

import android.content.Context;
import android.location.Address;

import com.velvotia.serveturelibrary.model.Request;
import com.velvotia.serveturelibrary.requester.controller.AttributeCollectionController;

/**
 * Host of the request overview: it holds the collected attributes and the from-location.
 */
public interface IRequestInterpreterScreen {
    Context getContext();

    AttributeCollectionController getAttributeCollectionController();

    Address getUserLocation();

    void postRequestCreatedEvent(Request request);

    void startRequesterJobDetails(Request request);
}
