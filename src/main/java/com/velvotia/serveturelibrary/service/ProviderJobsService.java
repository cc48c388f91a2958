/*
 * Keeps the provider's sessions and a list of available requests in memory, fetches them from the
 * server and posts changes on the app event bus, leaving job actions such as accept, decline,
 * check-in and end to subclasses. onCreate builds the binder, starts a new static session list and
 * runs refreshMySessions. That fetch replaces the list on the main thread and then posts a
 * sessions-updated event. refreshRequest fetches one request, swaps it into whichever list holds
 * it, persists it and syncs its calendar entry. Lookups and replacements search availableRequests
 * before allSessions, so an id held in both lists resolves to the available one.
 */
package com.velvotia.serveturelibrary.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.JsonObject;
import com.velvotia.serveturelibrary.eventBus.EventBus;
import com.velvotia.serveturelibrary.eventBus.provider.JobOrderCancelledProviderEvent;
import com.velvotia.serveturelibrary.eventBus.provider.SessionsUpdatedEvent;
import com.velvotia.serveturelibrary.eventBus.requester.RequestUpdateEvent;
import com.velvotia.serveturelibrary.model.AvailableListItem;
import com.velvotia.serveturelibrary.model.Request;
import com.velvotia.serveturelibrary.model.ServerModelRequest;
import com.velvotia.serveturelibrary.model.requester.resolvedAttributes.ResolvedAttribute;
import com.velvotia.serveturelibrary.server.Server;
import com.velvotia.serveturelibrary.server.callback.VelvotiaApiCallback;
import com.velvotia.serveturelibrary.util.RequestListParser;
import com.velvotia.serveturelibrary.util.UserAuth;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class ProviderJobsService extends Service {

    // region fields
    protected static final String TAG = "ProviderJobsService";

    /**
     * Public and not final, so other code can change the page size; refreshMySessions reads the
     * value on each call.
     */
    public static int PAGE_SIZE = 100;


    /**
     * Set to the latest request fetched by refreshRequest, whichever list it belongs to.
     */
    protected Request activeRequest;

    //all sessions
    protected static List<Request> allSessions;

    protected List<Request> availableRequests;
    protected List<AvailableListItem> availableJobs;
    protected ProviderJobsBinder providerJobsBinder;
    /**
     * Status type that makes refreshRequest remove a request from the calendar; compared with
     * getStatusType.
     */
    private int mStateCanceled = 7;
    /**
     * Keeps refreshMySessions to one paged fetch in flight; it is cleared when the response
     * reaches the map step or when the stream errors.
     */
    private boolean isMyRequestCalled = false;

    boolean bound = false;
    // endregion

    /**
     * Accepts job
     * @param requestId request id of new assignment
     * @param jobInstanceId job instance
     * @param callback server callback
     */
    public abstract void acceptJob(int requestId,int jobInstanceId, VelvotiaApiCallback callback);

    /**
     * Declines job
     * @param requestId request id of job
     * @param jobInstanceId job instance
     * @param reasonId id of the reason selected from the reason list
     * @param callback callback from server
     */
    public abstract void declineJob(int requestId,int jobInstanceId,int reasonId, VelvotiaApiCallback callback);

    /**
     * Checks the interpreter in to the job
     * @param instanceId Job ID
     * @param latLng latitude and longitude object
     * @param callback server callback
     */
    public abstract void checkInInterpreter(int instanceId, LatLng latLng, VelvotiaApiCallback callback);



    /**
     * ending job
     * @param jobInstanceId job instance id
     * @param statuses statuses
     * @param links links
     * @param note note
     * @param callback server callback
     */
    public abstract void endJob(int jobInstanceId, List<ResolvedAttribute> statuses, List<JsonObject> links, String note, LatLng latLng,VelvotiaApiCallback callback);

    /**
     * broadcast the request is accepted
     * @param request request
     */
    public abstract void broadcastRequestAccepted(Request request);
    /**
     * broadcast the request is denied
     * @param request request
     */
    public abstract void broadcastRequestDenied(Request request);




    @Override
    public void onCreate() {
        super.onCreate();
        // Built before the first refresh so that onBind can return it as soon as the service
        // exists.
        providerJobsBinder = new ProviderJobsBinder(this);
        // Each creation replaces the static list with a new empty one. getAllSessions therefore
        // returns an empty list until the first fetch completes, and null before any instance was
        // created.
        allSessions = new ArrayList<>();
        // Created only when still null, so a list already assigned before onCreate, for example by
        // a subclass field initializer, is kept.
        if (availableRequests == null) {
            availableRequests = new ArrayList<>();
        }
        refreshMySessions();

        bound = true;
    }


    // region service overrides
    @Override
    public IBinder onBind(Intent intent) {
        return providerJobsBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        bound = false;
        return super.onUnbind(intent);
    }
    // endregion


    // region getters

    public List<AvailableListItem> getAvailableRequests() {
        return availableJobs;
    }

    /**
     * Static so callers without a binder can read the sessions; it returns the live list that
     * refreshMySessions clears and refills.
     */
    public static List<Request> getAllSessions() {
        return allSessions;
    }
    // endregion


    /**
     * Refreshes the specific request
     * @param requestId request id from server
     */
    protected void refreshRequest(final int requestId) {
        // For any user type other than 4 this stops the service and the fetch is skipped.
        if (!checkUserAuth())
            return;

        HashMap<String, Integer> map = new HashMap<>();
        map.put("request_id", requestId);
        // Retrofit's enqueue runs the call off the main thread and on Android delivers onResponse
        // and onFailure on the main thread, so the list swap and the toasts below happen there.
        Server.getInstance().getRequestDetails(UserAuth.getAuthToken(this), map).enqueue(new Callback<ServerModelRequest>() {
            @Override
            public void onResponse(Call<ServerModelRequest> call, Response<ServerModelRequest> response) {
                if (response.isSuccessful()) {
                    ServerModelRequest serverModelRequest = response.body();
                    if (serverModelRequest != null) {
                        if (serverModelRequest.isSuccess()) {
                            Request request = serverModelRequest.createRequest();
                            // activeRequest is set before the request is placed in a list, so it
                            // changes even when replaceRequest finds no match.
                            activeRequest = request;
                            replaceRequest(request);

                            broadcastUpdatedRequest(request);

                            request.saveOrUpdate();

                            FirebaseCrashlytics.getInstance().log("E/Exception: request cancel actions: " + request.getCancelActions());

                            // Calendar sync depends on the status type: 7 removes the entry, 2
                            // inserts or updates it, and any other status leaves the calendar
                            // untouched.
                            if (request.getStatusType() == mStateCanceled) {
                                request.removeFromCalendar(ProviderJobsService.this);
                            } else if (request.getStatusType() == 2) {
                                request.insertOrUpdateInCalednar(ProviderJobsService.this);
                            }

                        } else {
                            // A response that parses but reports failure only shows its message,
                            // or nothing when the message is null; the lists stay as they were.
                            if (serverModelRequest.getMessage() != null) {
                                Toast.makeText(ProviderJobsService.this, serverModelRequest.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                } else {
                    if (response.errorBody() != null) {
                        try {
                            // errorBody().string() reads the raw body; if reading fails, the
                            // IOException is printed and no toast appears.
                            Toast.makeText(ProviderJobsService.this, response.errorBody().string(), Toast.LENGTH_SHORT).show();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                }
            }

            @Override
            public void onFailure(Call<ServerModelRequest> call, Throwable t) {

            }
        });
    }

    /**
     * refreshes all my sessions
     */
    protected void refreshMySessions() {
        // The body asks for the first page of PAGE_SIZE items with scope_type 1, ordered by field
        // 1 ascending. With PAGE_SIZE 100, at most 100 sessions load, because later pages are
        // never requested.
        HashMap<String, Object> map = new HashMap<>();
        map.put("page_number", 1);
        map.put("page_size", PAGE_SIZE);
        map.put("scope_type", 1);
        // Only non-requesters add a system filter of type 3 with options 1 to 5.
        if(!UserAuth.isRequester(getApplicationContext())) {
            HashMap<String, Object> filterMap = new HashMap<>();
            filterMap.put("type", 3);
            filterMap.put("options", Arrays.asList(1, 2, 3, 4, 5));
            map.put("system_filters", Collections.singletonList(filterMap));
        }
        HashMap<String, Object> orderbyMap = new HashMap<>();
        orderbyMap.put("field_id", 1);
        orderbyMap.put("descending", false);
        map.put("order_by", orderbyMap);

        // A second call while a fetch is pending returns without doing anything and is not retried
        // later.
        if (!isMyRequestCalled) {
            isMyRequestCalled = true;
            // The network call runs on an io thread and the map step on a new thread, so the
            // calendar and database writes for each request stay off the main thread.
            Server.getInstance().getMyRequestsPaging(UserAuth.getAuthToken(this), map)
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.newThread())
                    .map(response -> {
                        isMyRequestCalled = false;
                        if (response.isSuccessful()) {
                            if (response.body() != null) {
                                // The static list is cleared and refilled on the main thread,
                                // and the first page replaces the whole list.
                                List<Request> sessions = new RequestListParser().createRequestList(response.body().getRequestList());
                                for (Request request : sessions) {
                                    request.insertOrUpdateInCalednar(getApplicationContext());
                                    request.saveOrUpdate();
                                }
                                return sessions;
                            }
                        }
                        // On an HTTP error or an empty body the current static list itself is
                        // returned, which the subscriber recognises by identity.
                        return allSessions;
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(list -> {
                        // When map returned allSessions itself, clearing it first would empty the
                        // very list being copied, so the copy is skipped; the sessions-updated
                        // event is still posted.
                        if (list != allSessions) {
                            allSessions.clear();
                            allSessions.addAll(list);
                        }
                        //broadcast the task update
                        broadcastMySessionsUpdated();
                    }, throwable -> {
                        isMyRequestCalled = false;
                        throwable.printStackTrace();
                    });
        }
    }

    // region user auth methods

    protected boolean checkUserAuth() {
        boolean authenticated = false;
        // Only user type 4 passes. Callers must return on false, because stopSelf does not end the
        // current method.
        if(UserAuth.getUserType(this) != 4) {
            stopSelf();
        } else {
            authenticated = true;
        }
        // check if we can perform request methods
        return authenticated;
    }

    // endregion


    // region request management
    private void replaceRequest(Request request) {
        // Example: an id found in availableRequests at index 3 is replaced there and the loop
        // stops. The second loop over allSessions then never runs, so a copy of the same id in
        // allSessions keeps its old object.
        boolean replaced = false;
        int i = -1;
        while(!replaced) {
            i++;
            if(i >= availableRequests.size()) {
                break;
            }
            if(availableRequests.get(i).getRequestId() == request.getRequestId()) {
                availableRequests.set(i,request);
                replaced = true;
            }
        }

        i = -1;
        while(!replaced) {
            i++;
            if(i >= allSessions.size()) {
                break;
            }
            if(allSessions.get(i).getRequestId() == request.getRequestId()) {
                allSessions.set(i,request);
                replaced = true;
            }
        }

        // When neither list holds the id, the request is only logged, not added, and no event is
        // posted.
        if(replaced) {
            broadcastUpdatedRequest(request);
        } else {
            Log.e(TAG, "not able to replace request");
        }
    }

    /**
     * cancel the request
     * @param requestId request id
     */
    public void cancelRequest(int requestId) {
        // findRequest may return an object from availableRequests. remove then succeeds only if
        // allSessions holds an equal element, and a null result removes nothing.
        allSessions.remove(findRequest(requestId));
    }

    /**
     * Linear search over availableRequests first; returns the first match, or null when neither
     * list holds the id.
     */
    protected Request findRequest(int requestId) {
        for(Request request : availableRequests) {
            if(request.getRequestId() == requestId) {
                return request;
            }
        }
        for(Request request : allSessions) {
            if(request.getRequestId() == requestId) {
                return request;
            }
        }
        return null;
    }

    protected void broadcastUpdatedRequest(Request request) {
        // Persists before posting, so subscribers that read from storage on the event see the new
        // state.
        request.saveOrUpdate();
        EventBus.Companion.getInstance().putRequestUpdateEvent(new RequestUpdateEvent(request));
    }
    // endregion



    //region sessions updates
    protected void broadcastMySessionsUpdated() {
        EventBus.Companion.getInstance().putSessionUpdatedEvent(new SessionsUpdatedEvent(allSessions));
    }
    //endregion


    /**
     * triggered when job order is cancelled
     * @param jobInstanceId id
     */
    public void onJobOrderCancelled(int jobInstanceId) {
        // Matching sessions are only collected for the event; they stay in allSessions with their
        // status unchanged. The event is posted even when no session matches, carrying an empty
        // list.
        ArrayList<Request> cancelledRequests = new ArrayList<>();
        //cancel all requests that have that job instance
        for(Request request : allSessions) {
            if(request.getJobInstanceId() == jobInstanceId) {
                cancelledRequests.add(request);
            }
        }
        JobOrderCancelledProviderEvent jobOrderCancelledProviderEvent = new JobOrderCancelledProviderEvent(cancelledRequests, jobInstanceId);
        EventBus.Companion.getInstance().putJobOrderCancelledProviderEvent(jobOrderCancelledProviderEvent);
    }
}
