/*
 * Holds the requester's requests in a static list shared with RequesterJobsBinder, loads it from
 * the server and keeps it in step with app events. onCreate subscribes to cancel,
 * review-submitted, refresh-request, request-created and refresh-all events on the event bus, then
 * fetches the full list. Each of these events is handled on the main thread. Event-driven changes
 * end with broadcastAllRequests, which posts the current list, while addRequest from the binder
 * appends without posting. Single-request refreshes only post an update event and leave the list
 * alone, and onDestroy disposes all subscriptions and pending calls together.
 */
package com.velvotia.serveturelibrary.service;

import android.app.Service;
import android.content.Intent;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Process;
import android.util.Log;
import android.widget.Toast;

import com.velvotia.serveturelibrary.eventBus.EventBus;
import com.velvotia.serveturelibrary.eventBus.RequestCreatedEvent;
import com.velvotia.serveturelibrary.eventBus.SubmitReviewEvent;
import com.velvotia.serveturelibrary.eventBus.requester.AllRequestsUpdatedEvent;
import com.velvotia.serveturelibrary.eventBus.requester.RequestUpdateEvent;
import com.velvotia.serveturelibrary.model.Request;
import com.velvotia.serveturelibrary.model.RequestUpdatePayload;
import com.velvotia.serveturelibrary.model.ServerModelRequest;
import com.velvotia.serveturelibrary.server.Server;
import com.velvotia.serveturelibrary.util.DataManager;
import com.velvotia.serveturelibrary.util.ModelUtil;
import com.velvotia.serveturelibrary.util.RequestListParser;
import com.velvotia.serveturelibrary.util.UserAuth;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RequesterJobsService extends Service {

    /* all the requests */
    private static List<Request> requests = new ArrayList<>();
    private final String TAG = "RequesterJobsService";
    private RequesterJobsBinder mBinder;
    /**
     * Starts true so the refresh begun in onCreate, before any client binds, can keep its result;
     * onUnbind sets it false.
     */
    private boolean bound = true;
    /**
     * Collects every event subscription and server call so that onDestroy can dispose them in one
     * step.
     */
    private CompositeDisposable subscriptions = new CompositeDisposable();
    private HandlerThread thread;
    List<RequestUpdatePayload> recentUpdatePayloads;


    /**
     * Refresh-data events reload the whole list from the server.
     */
    private void subscribeRefreshData() {
        Disposable disposable = EventBus.Companion.getInstance().getRefreshDataEvent()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(refreshDataEvent -> refreshData(), Throwable::printStackTrace);
        subscriptions.add(disposable);
    }


    private void refreshData() {
        refreshRequests();
    }

    /**
     * Refresh-request events fetch one request by id through refreshRequestStatus.
     */
    private void subscribeRefreshRequestData() {
        Disposable disposable = EventBus.Companion.getInstance().getRefreshRequestEvent()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(refreshDataEvent -> refreshRequestStatus(refreshDataEvent.getRequestId()), Throwable::printStackTrace);
        subscriptions.add(disposable);
    }

    private void subscribeOnRequestCreated() {
        Disposable disposable = EventBus.Companion.getInstance().getRequestCreatedEvent()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(requestCreatedEvent -> onRequestCreated(requestCreatedEvent), Throwable::printStackTrace);
        subscriptions.add(disposable);
    }

    /**
     * Appends the new request and posts the whole list, unlike addRequest, which appends without
     * posting.
     */
    private void onRequestCreated(RequestCreatedEvent requestCreatedEvent) {
        requests.add(requestCreatedEvent.getRequest());
        broadcastAllRequests();
    }

    private void onRequestReviewSubmitted(SubmitReviewEvent requestCreatedEvent) {
        // Sends the review completion to the server; the result is only logged and errors are
        // printed, and the list is not refreshed afterwards.
        Disposable disposable = Server.getInstance().completeServiceRequest(UserAuth.getAuthToken(this), requestCreatedEvent.getServiceRequestCompletion())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(mapApiResponse -> {
                    Log.d(TAG,"Request Review Submitted");
                }, Throwable::printStackTrace);
        subscriptions.add(disposable);
    }

    private void subscribeOnRequestReviewSubmitted() {
        Disposable disposable = EventBus.Companion.getInstance().getSubmitReviewEvent()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(requestCreatedEvent -> onRequestReviewSubmitted(requestCreatedEvent), Throwable::printStackTrace);
        subscriptions.add(disposable);
    }
    /**
     * Cancel events are applied locally by id; no server call is made here.
     */
    private void subscribeCancelJobEvent() {
        Disposable disposable = EventBus.Companion.getInstance().getCancelRequestEvent()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(requestCancelEvent -> changeRequestToCancelled(requestCancelEvent.getRequest().getRequestId()), Throwable::printStackTrace);
        subscriptions.add(disposable);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        recentUpdatePayloads = new ArrayList<>();
        mBinder = new RequesterJobsBinder(this);
        subscribeCancelJobEvent();
        subscribeOnRequestReviewSubmitted();
        subscribeRefreshRequestData();
        subscribeOnRequestCreated();
        subscribeRefreshData();

        // A background-priority thread started here and quit in onDestroy.
        thread = new HandlerThread("ServiceStartArguments",
                Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();

        refreshRequests();
    }

    @Override
    public IBinder onBind(Intent intent) {

        bound = true;
        return mBinder;
    }

    @Override
    public void onDestroy() {
        // clear disposes every subscription and pending call but leaves the container usable.
        subscriptions.clear();
        if (thread != null) {
            thread.quit();
        }
        super.onDestroy();
    }

    /**
     * Marks the request as cancelled and broadcasts all requests
     *
     * @param requestID request id
     */
    private void changeRequestToCancelled(int requestID) {
        for (Request request : requests) {
            if (request.getRequestId() == requestID) {
                // Only the first request with the id gets status 7; the list is posted even when
                // no id matched.
                request.setStatusType(7);
                break;
            }
        }
        broadcastAllRequests();
    }


    /**
     * Load Requests from the server and call broadcastAllRequests() when complete.
     */
    private void refreshRequests() {
        HashMap<String, Object> map = new HashMap<>();
        // The body sends count 0, plus requester_only true when the user type is 3.
        map.put("count", 0);
        if (UserAuth.getUserType(getApplicationContext()) == 3) {
            map.put("requester_only", true);
        }
        Disposable disposable = Server.getInstance()
                .getMyRequestsRx(UserAuth.getAuthToken(this), map)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .map(response -> {
                    // On a failed response, or once onUnbind has run, this step returns an empty
                    // list. The subscriber then replaces the shared list with it, so getRequests
                    // returns an empty list until the next successful refresh.
                    if (response.isSuccess() && bound) {
                        List<Request> requestList = new RequestListParser().createRequestList(response.getRequestList());
                        // Saving happens on the io thread, before the list reaches the main
                        // thread.
                        DataManager.saveOrUpdateAll(requestList);
                        return requestList;
                    } else return new ArrayList<Request>();
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(requests -> {
                    {
                        // The field is reassigned rather than refilled, so a list obtained earlier
                        // from getRequests keeps the old contents.
                        RequesterJobsService.requests = requests;

                        broadcastAllRequests();
                    }
                }, Throwable::printStackTrace);
        subscriptions.add(disposable);
    }

    /**
     * Marks the service as unbound
     *
     * @param intent the intent
     * @return the result of the superclass
     */
    @Override
    public boolean onUnbind(Intent intent) {

        bound = false;
        return super.onUnbind(intent);
    }

    /**
     * adds the created job to my request list
     *
     * @param request created request
     */

    public void addRequest(Request request) {
        // Called through the binder; appends to the shared list without posting, so subscribers
        // see the request only at the next broadcast.
        requests.add(request);
    }

    /**
     * Retrieves all the requests
     *
     * @return list of requests
     */
    public static List<Request> getRequests() {
        return requests;
    }

    private void broadcastAllRequests() {
        // Posts the static list as it stands at this moment.
        EventBus.Companion.getInstance().putUpdateRequestEvent(new AllRequestsUpdatedEvent(requests));
    }

    private void refreshRequestStatus(final int requestId) {
        // The response changes no stored list; only a RequestUpdateEvent built from the fetched
        // data is posted.
        Server.getInstance().getRequestDetails(UserAuth.getAuthToken(this), ModelUtil.getMapBody(requestId)).enqueue(new Callback<ServerModelRequest>() {
            @Override
            public void onResponse(Call<ServerModelRequest> call, Response<ServerModelRequest> response) {
                if (response.isSuccessful()) {
                    ServerModelRequest request = response.body();
                    // The update is posted only when the attribute list is present; otherwise a
                    // fixed toast is shown.
                    if (request.getAttributeList() != null) {
                        EventBus.Companion.getInstance().putRequestUpdateEvent(new RequestUpdateEvent(request.createRequest()));
                    } else {
                        Toast.makeText(RequesterJobsService.this, "fingerprintAuthError : attribute list is null", Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<ServerModelRequest> call, Throwable t) {

            }
        });
    }
}
