/*
 * Performs a delayed automatic checkout for the job in each handled intent. onHandleIntent reads
 * the request, a delay in seconds and a worked count, then starts a one-shot Timer. When it fires,
 * the PeopleNet path runs in a fixed order: punch, then time card, then velvotiaCheckOut. The
 * other path calls velvotiaCheckOut at once. The static isCheckOutServiceRunning flag is raised
 * when an intent is handled and lowered at each point where a chain stops or finishes.
 */
package com.velvotia.vertical;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonObject;
import com.velvotia.serveturelibrary.model.Request;
import com.velvotia.serveturelibrary.model.parcel.JsonParcel;
import com.velvotia.serveturelibrary.model.peoplenet.PunchOD;
import com.velvotia.serveturelibrary.model.peoplenet.PunchResponse;
import com.velvotia.serveturelibrary.model.peoplenet.TcView;
import com.velvotia.serveturelibrary.model.requester.resolvedAttributes.ResolvedAttribute;
import com.velvotia.serveturelibrary.model.serverRequest.ServiceRequestCompletion;
import com.velvotia.serveturelibrary.server.PeopleNetServer;
import com.velvotia.serveturelibrary.server.Server;
import com.velvotia.serveturelibrary.util.FirebaseEventLogger;
import com.velvotia.serveturelibrary.util.LanguageManager;
import com.velvotia.serveturelibrary.util.LocationUtil;
import com.velvotia.serveturelibrary.util.UserAuth;
import com.velvotia.serveturelibrary.util.ViewUtil;
import com.velvotia.serveturelibrary.util.WakeLocker;
import com.velvotia.vertical.push.NotificationFactory;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.joda.time.DateTime;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Runs one automatic checkout per handled intent, after the delay carried in the intent, through
 * PeopleNet when that service is enabled and the job was checked in through it, and directly
 * otherwise.
 */
public class ProviderCheckoutService extends IntentService {

    /**
     * Filled from the "time_worked" extra, defaulting to 0; each handled intent overwrites it.
     */
    private int timeWorked;

    /**
     * Static so other components can see that an automatic checkout is pending; the completion
     * callbacks in velvotiaCheckOut and the PeopleNet paths that end the chain set it back to false.
     */
    public static boolean isCheckOutServiceRunning = false;

    /**
     * The platform creates services through this no-argument constructor; the string names the
     * IntentService worker thread.
     */
    public ProviderCheckoutService() {
        super("ProviderCheckoutService");
    }

    /**
     * Lets a caller choose the worker thread name.
     */
    public ProviderCheckoutService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        // Raised before the delay starts, so the flag stays true during the wait as well as during
        // the network calls.
        isCheckOutServiceRunning = true;
        final Request request = intent.getParcelableExtra("request");
        int timeLeft = intent.getIntExtra("time_left", 0);
        timeWorked = intent.getIntExtra("time_worked", 0);

        // onHandleIntent returns right after scheduling, so the checkout runs on this Timer's own
        // thread, not on the IntentService worker.
        Timer timer = new Timer();

        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                // Cancelling from inside the task lets the Timer thread end once this run
                // finishes; the current run still completes.
                timer.cancel();
                Log.d("ProviderCheckoutService", "Checking out provider AUTOMATICALLY");

                // The PeopleNet path punches out and reads the time card first, and reaches
                // velvotiaCheckOut only if both calls succeed.
                if (PeopleNetServer.isServiceEnabled() && request.isPeopleNetCheckIn()) {
                    peopleNetCheckOut(request, intent);
                } else {
                    velvotiaCheckOut(request, intent);
                }
            }
        };

        // For example, time_left 90 gives a delay of 90000 ms. A negative value makes schedule
        // throw IllegalArgumentException.
        timer.schedule(timerTask, timeLeft * 1000);
    }

    /**
     * Builds a title and a localized message that contains the worked time formatted by ViewUtil.
     * It posts the notification under a fixed id, so each newer auto-checkout notice replaces the
     * previous one. The wake lock is held only while the notification is built and posted.
     */
    private void showNotification(int timeWorked) {
        Map<String, String> map = new HashMap<>();

        String timeString = ViewUtil.minutesCountToTime(timeWorked);
        map.put("title", "Checked Out");
        map.put("message", LanguageManager.getInstance().getString("notification_auto_checkout_body", new String[]{timeString}));

        WakeLocker.acquire(this);

        Notification notification = NotificationFactory.createNotificationFromFCM(map, this);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        int notificationId = 137;

        notificationManager.notify(notificationId, notification);

        WakeLocker.release();
    }

    /**
     * Marks the job complete on the server. It unwraps the JsonParcel list from the
     * "resolved_dynamic_fields" extra into JsonObjects and sends them with the request id. The
     * extra must be present, because the loop reads it directly. The call runs on the io scheduler
     * and its result is handled on the main thread. Every outcome lowers isCheckOutServiceRunning.
     */
    private void velvotiaCheckOut(Request request, Intent intent) {
        // Resolved attributes are always sent as an empty list.
        ArrayList<ResolvedAttribute> resolvedAttributes = new ArrayList<>();
        List<JsonParcel> tempDynamicFields = (List<JsonParcel>) intent.getSerializableExtra("resolved_dynamic_fields");
        List<JsonObject> resolvedDynamicFields = new ArrayList<>();
        for (JsonParcel tempDynamicField : tempDynamicFields) {
            resolvedDynamicFields.add(tempDynamicField.getObj());
        }

        ServiceRequestCompletion serviceRequestCompletion = new ServiceRequestCompletion();
        serviceRequestCompletion.setRequestId(request.getRequestId());
        serviceRequestCompletion.setComplete();
        serviceRequestCompletion.setResolvedAttributes(resolvedAttributes);
        serviceRequestCompletion.setResolvedDynamicFields(resolvedDynamicFields);

        Server.getInstance()
                .completeServiceRequest(UserAuth.getAuthToken(getApplicationContext()), serviceRequestCompletion)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    if (response.isSuccessful()) {
                        FirebaseEventLogger.logEvent(ProviderCheckoutService.this, "prov_ended_job", null);
                        // Updates only this Request object, setting its status type to 5 and
                        // marking its service complete.
                        request.setStatusType(5);
                        request.setServiceComplete(true);

                        isCheckOutServiceRunning = false;
                    } else {
                        FirebaseEventLogger.logEvent(ProviderCheckoutService.this, "prov_ended_failed", null);
                        isCheckOutServiceRunning = false;
                    }
                }, error -> {
                    error.printStackTrace();
                    FirebaseEventLogger.logEvent(ProviderCheckoutService.this, "prov_ended_failed", null);
                    isCheckOutServiceRunning = false;
                });
    }

    /**
     * Builds a punch record and sends it with the user's current coordinates. The on-demand id is
     * the request id as a string, the punch time is the current local date-time in ISO form, the
     * type is "O" and the leaving-for-day answer is "Y". Retrofit's enqueue runs the call
     * asynchronously. Only a successful response whose body reports it was processed moves on to
     * the time-card call.
     */
    private void peopleNetCheckOut(final Request request, final Intent intent) {
        PunchOD punchOD = new PunchOD();
        punchOD.setOnDemandID(String.valueOf(request.getRequestId()));
        punchOD.setPunchDatetime(DateTime.now().toLocalDateTime().toString());
        punchOD.setPunchType("O");
        punchOD.setPunchSrc(null);
        punchOD.setLeavingForDayAnswer("Y");

        // The latitude and longitude are read from this value directly, so a location must already
        // be available.
        LatLng location = LocationUtil.getUserLocation();

        Call<PunchResponse> punchCall = PeopleNetServer.getPeopleNetInterface().punch(location.latitude, location.longitude, punchOD);
        punchCall.enqueue(new Callback<PunchResponse>() {
            @Override
            public void onResponse(Call<PunchResponse> call, Response<PunchResponse> response) {
                if (response.isSuccessful()) {
                    PunchResponse punchResponse = response.body();
                    if (punchResponse.getIsProcessed()) {
                        callPeopleNetTimeCardApi(request, intent);
                    } else {
                        if (punchResponse.getIsError()) {
                            Log.e("PeopleNet", punchResponse.getMessageContent());
                        }
                        isCheckOutServiceRunning = false;
                    }
                } else {
                    if (response.errorBody() != null) {
                        Log.e("PeopleNet", response.errorBody().toString());
                    }
                    isCheckOutServiceRunning = false;
                }
            }

            @Override
            public void onFailure(Call<PunchResponse> call, Throwable t) {
                isCheckOutServiceRunning = false;

            }
        });
    }

    /**
     * Requests the time card for the request's date string and id, with the flag set to false. The
     * response body is not read; only HTTP success decides whether velvotiaCheckOut runs.
     */
    private void callPeopleNetTimeCardApi(final Request request, final Intent intent) {
        Call<TcView> tcViewCall = PeopleNetServer.getPeopleNetInterface().timeCard(request.getRequestDateString(), String.valueOf(request.getRequestId()), false);
        tcViewCall.enqueue(new Callback<TcView>() {
            @Override
            public void onResponse(Call<TcView> call, Response<TcView> response) {
                if (response.isSuccessful()) {
                    velvotiaCheckOut(request, intent);
                } else {
                    if (response.errorBody() != null) {
                        Log.e("PeopleNet", response.errorBody().toString());
                    }
                    isCheckOutServiceRunning = false;
                }
            }

            @Override
            public void onFailure(Call<TcView> call, Throwable t) {
                isCheckOutServiceRunning = false;

            }
        });
    }
}
