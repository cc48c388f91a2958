package com.velvotia.serveturelibrary.service;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonObject;
import com.velvotia.serveturelibrary.eventBus.EventBus;
import com.velvotia.serveturelibrary.eventBus.RefreshDataEvent;
import com.velvotia.serveturelibrary.eventBus.provider.AddRequestToCalendarEvent;
import com.velvotia.serveturelibrary.eventBus.provider.RequestUnavailableEvent;
import com.velvotia.serveturelibrary.model.Attribute;
import com.velvotia.serveturelibrary.model.ListChoice;
import com.velvotia.serveturelibrary.model.Request;
import com.velvotia.serveturelibrary.model.requester.resolvedAttributes.ResolvedAttribute;
import com.velvotia.serveturelibrary.model.serverRequest.ServiceRequestAnswer;
import com.velvotia.serveturelibrary.model.serverRequest.ServiceRequestCompletion;
import com.velvotia.serveturelibrary.server.Server;
import com.velvotia.serveturelibrary.server.callback.VelvotiaApiCallback;
import com.velvotia.serveturelibrary.util.Constants;
import com.velvotia.serveturelibrary.util.UserAuth;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.List;

/**
 * The provider jobs service the screens bind. It sends the job actions to the API and keeps the
 * sessions fresh when pushes announce changes.
 */
public class ProviderJobsPushService extends ProviderJobsService {

    private final CompositeDisposable subscriptions = new CompositeDisposable();

    @Override
    public void onCreate() {
        super.onCreate();
        // Pushes arrive as bus events (FirebaseMessagingListenerService).
        subscriptions.add(EventBus.Companion.getInstance().getRefreshDataEvent()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(events -> {
                    for (RefreshDataEvent event : events) {
                        if (event.getDataToRefresh() == RefreshDataEvent.TYPE_MY_SESSIONS) {
                            refreshMySessions();
                            break;
                        }
                    }
                }, Throwable::printStackTrace));
        subscriptions.add(EventBus.Companion.getInstance().getRefreshRequestEvent()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(event -> {
                    if (event.getRequestId() != 0) {
                        refreshRequest(event.getRequestId());
                    }
                }, Throwable::printStackTrace));
    }

    @Override
    public void onDestroy() {
        subscriptions.clear();
        super.onDestroy();
    }

    /**
     * @param eta minutes to arrival; -1 sends no ETA
     */
    @Override
    public void acceptJob(int requestId, int eta, VelvotiaApiCallback callback) {
        if (!checkUserAuth())
            return;

        ServiceRequestAnswer answer = new ServiceRequestAnswer();
        answer.setRequestId(requestId);
        answer.setAnswer(true);
        if (eta != -1) {
            answer.setEta(eta, getEtaAttributeId(requestId));
        }
        subscriptions.add(Server.getInstance().answerServiceRequest(UserAuth.getAuthToken(this), answer)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    if (response.isSuccessful() && response.body() != null) {
                        if (response.body().isSuccess()) {
                            broadcastRequestAccepted(getRequest(requestId));
                            callback.onSuccess();
                        } else {
                            // Someone else took the job, or it was withdrawn, in the meantime.
                            EventBus.Companion.getInstance().putRequestUnavailableEvent(new RequestUnavailableEvent(response.body().getMessage()));
                        }
                    } else {
                        callback.onError(response.message());
                    }
                    // The fetched request updates the details screen and hides its loading bar.
                    refreshRequest(requestId);
                }, throwable -> {
                    callback.onError(throwable.getMessage());
                    refreshRequest(requestId);
                }));
    }

    /**
     * @param choiceId chosen decline reason; 0 sends no reason
     * @param attributeId attribute of the decline reason
     */
    @Override
    public void declineJob(int requestId, int choiceId, int attributeId, VelvotiaApiCallback callback) {
        if (!checkUserAuth())
            return;

        ServiceRequestAnswer answer = new ServiceRequestAnswer();
        answer.setRequestId(requestId);
        answer.setAnswer(false);
        if (choiceId != 0) {
            answer.setDeclineReason(new ListChoice(choiceId), attributeId);
        }
        subscriptions.add(Server.getInstance().answerServiceRequest(UserAuth.getAuthToken(this), answer)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    if (response.isSuccessful() && response.body() != null && response.body().isSuccess()) {
                        broadcastRequestDenied(getRequest(requestId));
                        callback.onSuccess();
                    } else if (response.body() != null) {
                        callback.onError(response.body().getMessage());
                    } else {
                        callback.onError(response.message());
                    }
                }, throwable -> callback.onError(throwable.getMessage())));
    }

    /**
     * Checks in at latLng; a null location sends the request id only.
     */
    @Override
    public void checkInInterpreter(int requestId, LatLng latLng, VelvotiaApiCallback callback) {
        if (!checkUserAuth())
            return;

        HashMap<String, Object> body = new HashMap<>();
        body.put("request_id", requestId);
        if (latLng != null) {
            body.put("latitude", latLng.latitude);
            body.put("longitude", latLng.longitude);
        }
        subscriptions.add(Server.getInstance().checkInServiceRequest(UserAuth.getAuthToken(this), body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    if (response.isSuccessful() && response.body() != null && response.body().isSuccess()) {
                        callback.onSuccess();
                    } else if (response.body() != null) {
                        callback.onError(response.body().getMessage());
                    } else {
                        callback.onError(response.message());
                    }
                    // The checked-in state comes back with the request.
                    refreshRequest(requestId);
                }, throwable -> {
                    callback.onError(throwable.getMessage());
                    refreshRequest(requestId);
                }));
    }

    /**
     * Completes the request.
     * @param statuses resolved review attributes
     * @param links resolved dynamic fields
     * @param note checkout date and time
     */
    @Override
    public void endJob(int requestId, List<ResolvedAttribute> statuses, List<JsonObject> links, String note,
                       LatLng latLng, VelvotiaApiCallback callback) {
        if (!checkUserAuth())
            return;

        ServiceRequestCompletion completion = new ServiceRequestCompletion();
        completion.setRequestId(requestId);
        completion.setComplete();
        completion.setResolvedAttributes(statuses);
        completion.setResolvedDynamicFields(links);
        completion.setCheckoutDatetime(note);
        if (latLng != null) {
            completion.setLatitude(latLng.latitude);
            completion.setLongitude(latLng.longitude);
        }
        subscriptions.add(Server.getInstance().completeServiceRequest(UserAuth.getAuthToken(this), completion)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    if (response.isSuccessful() && response.body() != null && response.body().isSuccess()) {
                        refreshRequest(requestId);
                        callback.onSuccess();
                    } else if (response.body() != null) {
                        callback.onError(response.body().getMessage());
                    } else {
                        callback.onError(response.message());
                    }
                }, throwable -> callback.onError(throwable.getMessage())));
    }

    /**
     * The accepted request leaves the available list, is offered for the calendar, and the
     * sessions are loaded again so it shows among them.
     */
    @Override
    public void broadcastRequestAccepted(Request request) {
        if (request != null) {
            availableRequests.remove(request);
            EventBus.Companion.getInstance().putAddRequestToCalendarEvent(new AddRequestToCalendarEvent(request));
        }
        refreshMySessions();
    }

    @Override
    public void broadcastRequestDenied(Request request) {
        if (request != null) {
            availableRequests.remove(request);
        }
    }

    /**
     * The request from the service's lists, or the last fetched one.
     */
    private Request getRequest(int requestId) {
        Request request = findRequest(requestId);
        if (request == null && activeRequest != null && activeRequest.getRequestId() == requestId) {
            request = activeRequest;
        }
        return request;
    }

    /**
     * Id of the request's max_eta accept attribute, 0 when the request or attribute is unknown.
     */
    private int getEtaAttributeId(int requestId) {
        Request request = getRequest(requestId);
        if (request != null && request.getActionAttributes() != null) {
            for (Attribute attribute : request.getActionAttributes().getAcceptJobAttributes()) {
                if (Constants.START_IN_UNDER_ATTRIBUTE_NAME.equalsIgnoreCase(attribute.getName())) {
                    return attribute.getAttributeId();
                }
            }
        }
        return 0;
    }
}
