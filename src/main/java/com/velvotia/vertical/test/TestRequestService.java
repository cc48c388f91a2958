/*
 * Simulates request updates on a background thread. After the service starts, every ten seconds it
 * moves each request in the static list one step through a status sequence and rebuilds one update
 * payload per request. Status changes are chosen by request id: even ids go from OPEN to PENDING,
 * odd ids go to DENIED, and ids divisible by four are later committed. While a request is PENDING
 * it gets four simulated interpreters, kept per request id in a map, which drift south and are
 * marked off one per tick. The loop starts with the first start command and ends when onDestroy
 * interrupts the thread.
 */
package com.velvotia.vertical.test;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.velvotia.serveturelibrary.model.Interpreter;
import com.velvotia.serveturelibrary.model.Request;
import com.velvotia.serveturelibrary.model.RequestUpdatePayload;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TestRequestService extends Service {
    private Looper mServiceLooper;
    private ServiceHandler mServiceHandler;

    public static boolean running;
    private static final String TAG = "TestRequestService";
    public static final String BROADCAST_REQUEST = "broadcast_request";
    private static int idCount = 200;

    /**
     * Read on every tick, the first one ten seconds after start, so it must hold the requests to
     * simulate by then; if it is null, each tick throws and the exception is only printed.
     */
    static List<Request> requests;

    /**
     * Simulated interpreters per request id; an entry is created on the tick a request first
     * becomes PENDING and is reused for its later statuses.
     */
    HashMap<Integer, List<Interpreter>> possibleInterpretersMap;
    /**
     * Payloads from the latest tick only, one per request in list order; cleared at the start of
     * each tick.
     */
    List<RequestUpdatePayload> recentUpdatePayloads;

    @Override
    public IBinder onBind(Intent intent) {
        // TODO: Return the communication channel to the service.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        recentUpdatePayloads = new ArrayList<>();
        possibleInterpretersMap = new HashMap<>();

        // A background-priority thread keeps the ten-second sleeps and updates off the main
        // thread.
        HandlerThread thread = new HandlerThread("ServiceStartArguments",
                Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();

        mServiceLooper = thread.getLooper();
        mServiceHandler = new ServiceHandler(mServiceLooper);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start command queues a message, but the first handled message never returns, so
        // later ones wait in the queue and never start a second loop.
        Message msg = mServiceHandler.obtainMessage();
        msg.arg1 = startId;
        mServiceHandler.sendMessage(msg);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // quit stops dispatching of queued messages, but the loop inside handleMessage is still
        // running; the interrupt is what makes its sleep throw so the handler returns.
        mServiceLooper.quit();
        mServiceLooper.getThread().interrupt();
        super.onDestroy();
    }

    private final class ServiceHandler extends Handler {
        public ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // The loop runs until the thread is interrupted, so this handler thread processes no further messages. One
            // message starts the whole run.
            while (true) {
                synchronized (this) {
                    try {
                        // Sleeping before updating means the first status changes appear ten
                        // seconds after start.
                        Thread.sleep(10000L);
                        incrementAndUpdateRequests();
                    } catch (InterruptedException e) {
                        // Returning here is the only way out of the loop, and it happens when
                        // onDestroy interrupts the thread.
                        return;
                    } catch (Exception e) {
                        // Any other failure in a tick is printed, and the loop goes on to the next
                        // tick.
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    private void incrementAndUpdateRequests() {
        recentUpdatePayloads.clear();

        for (Request request : requests) {
            RequestUpdatePayload requestUpdatePayload = incrementRequest(request);
            recentUpdatePayloads.add(requestUpdatePayload);
        }
    }

    private RequestUpdatePayload incrementRequest(Request request) {
        // update request object and create a RequestUpdatePayload to return
        int status = request.getStatusType();

        // Statuses 5, 6, 7 and any other value match no case and stay unchanged, so finished
        // requests keep producing payloads with their final status.
        switch (status) {
            case 4: // OPEN
                if (request.getRequestId() % 2 == 0) {
                    Log.d(TAG, "set OPEN request to PENDING");
                    request.setStatusType(3);
                } else {
                    Log.d(TAG, "set OPEN request to DENIED");
                    request.setStatusType(6);
                }
                break;
            case 3: // PENDING
                // The count is read before createUpdatePayload marks another interpreter. With
                // four fresh interpreters, the counts seen on later ticks are 4, 3, 2, then 1, so
                // the request stays PENDING for three more ticks and changes on the fourth.
                if (getRemainingInterps(request) == 1) {
                    // For example, id 200 becomes COMMITTED, while id 202 (even but not a multiple
                    // of four) becomes CANCELED.
                    if (request.getRequestId() % 4 == 0) {
                        Log.d(TAG, "set PENDING request to COMMITTED");
                        request.setStatusType(2);
                    } else {
                        Log.d(TAG, "set PENDING request to CANCELED");
                        request.setStatusType(7);
                    }
                }
                break;
            case 2: // COMMITTED
                Log.d(TAG, "set COMMITTED request to ACTIVE");
                request.setStatusType(1);
                break;
            case 1: // ACTIVE
                Log.d(TAG, "set ACTIVE request to COMPLETED");
                request.setStatusType(5);
                break;
        }

        // The payload reflects the status just set, so a transition and its side effects on the
        // interpreters happen on the same tick.
        return createUpdatePayload(request);
    }

    private RequestUpdatePayload createUpdatePayload(Request request) {

        int statusType = request.getStatusType();
        RequestUpdatePayload rup = new RequestUpdatePayload();
        rup.setStatus(statusType);

        // This also runs right after OPEN turns to PENDING, so that tick creates the interpreters,
        // and later PENDING ticks move and mark them.
        if (statusType == 3) { // PENDING
            // figure if interps exist, if not create, else do position incrementing
            if (possibleInterpretersMap.get(request.getRequestId()) != null) {
                for (Interpreter i : possibleInterpretersMap.get(request.getRequestId())) {
                    // Every PENDING tick moves each interpreter 0.0002 degrees of latitude south,
                    // whatever its status.
                    i.setLatLng(new LatLng(i.getLatLng().latitude - 0.0002, i.getLatLng().longitude));
                }

                // set the first available interp to status 2
                for (Interpreter i : possibleInterpretersMap.get(request.getRequestId())) {
                    // Status 0 is what getRemainingInterps counts as available; marking one as 2
                    // per tick drives the countdown to the PENDING exit.
                    if (i.getStatus() == 0) {
                        i.setStatus(2);
                        break;
                    }
                }
            } else {
                // add new interpreters
                Log.d(TAG, "creating possible interps");
                List<Interpreter> interpreters = new ArrayList<>();
                // The four start 0.002 degrees off the request location in each diagonal
                // direction, forming a square around it, all with status 0.
                Interpreter i1 = new Interpreter(new LatLng(request.getLatLng().latitude - 0.002, request.getLatLng().longitude - 0.002), 0, "Jim");
                Interpreter i2 = new Interpreter(new LatLng(request.getLatLng().latitude + 0.002, request.getLatLng().longitude - 0.002), 0, "Bob");
                Interpreter i3 = new Interpreter(new LatLng(request.getLatLng().latitude - 0.002, request.getLatLng().longitude + 0.002), 0, "Lara");
                Interpreter i4 = new Interpreter(new LatLng(request.getLatLng().latitude + 0.002, request.getLatLng().longitude + 0.002), 0, "Susan");
                interpreters.add(i1);
                interpreters.add(i2);
                interpreters.add(i3);
                interpreters.add(i4);
                possibleInterpretersMap.put(request.getRequestId(), interpreters);
            }
        }

        // On the tick that sets CANCELED, exactly one status-0 interpreter is left and it becomes
        // 2; on later CANCELED ticks none is left and nothing changes.
        if (statusType == 7) { // CANCELED
            // set the first available interp to status 2
            for (Interpreter i : possibleInterpretersMap.get(request.getRequestId())) {
                if (i.getStatus() == 0) {
                    i.setStatus(2);
                    break;
                }
            }
        }

        // set the first available interp to status 1
        if (statusType == 2) { // COMMITTED
            // On the tick that sets COMMITTED, the one remaining status-0 interpreter becomes 1;
            // on later ticks none is left to change.
            for (Interpreter i : possibleInterpretersMap.get(request.getRequestId())) {
                if (i.getStatus() == 0) {
                    i.setStatus(1);
                    break;
                }
            }

        }

        // add the possible interps to the payload
        rup.setInterpreters(possibleInterpretersMap.get(request.getRequestId()));

        // Requests that never became PENDING have no map entry, so their payload carries a null
        // interpreter list.
        return rup;
    }

    private int getRemainingInterps(Request request) {
        int num = 0;
        // Expects a map entry for the request, which exists once the request has passed through
        // the PENDING tick that creates interpreters.
        for (Interpreter i: possibleInterpretersMap.get(request.getRequestId())) {
            if (i.getStatus() == 0)
                num++;
        }
        return num;
    }
}
