/*
 * Unpacks the request list carried by a broadcast and hands it to a subclass through
 * onRequestsUpdated, so each screen that registers a subclass gets the list without reading the
 * intent itself.
 */
package com.velvotia.vertical.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.velvotia.serveturelibrary.model.Request;

import java.util.List;

public abstract class AllRequestsUpdateReceiver extends BroadcastReceiver {
    public static final String ACTION = "all_requests_update_reaction";
    @Override
    public void onReceive(Context context, Intent intent) {

        List<Request> availableRequests = intent.getParcelableArrayListExtra("availableRequests");

        onRequestsUpdated(availableRequests);
    }

    public abstract void onRequestsUpdated(List<Request> availableRequests);
}
