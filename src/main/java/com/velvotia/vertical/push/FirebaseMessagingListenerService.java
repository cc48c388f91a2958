/*
 * Handles incoming FCM messages: pushes the Intercom client recognises go to it, and all others
 * are processed on the main thread. There each message first posts refresh events to the app
 * EventBus, then NotificationUtil decides whether anything is shown. When the app is not on screen
 * a system notification is built by NotificationFactory. Otherwise a push with a non-empty message
 * becomes an in-app dialog through SipApplication.createPushDialog. All routing is keyed on string
 * fields of the data map such as action, request_id, job_order_id and interest_flag, and new
 * tokens are forwarded to Intercom.
 */
package com.velvotia.vertical.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.velvotia.serveturelibrary.eventBus.EventBus;
import com.velvotia.serveturelibrary.eventBus.RefreshDataEvent;
import com.velvotia.serveturelibrary.eventBus.RefreshRequestEvent;
import com.velvotia.serveturelibrary.push.NotificationUtil;
import com.velvotia.serveturelibrary.util.DataManager;
import com.velvotia.serveturelibrary.util.UserAuth;
import com.velvotia.serveturelibrary.util.WakeLocker;
import com.velvotia.vertical.R;
import com.velvotia.vertical.SipApplication;

import io.intercom.android.sdk.push.IntercomPushClient;

import java.util.ArrayList;
import java.util.Map;

public class FirebaseMessagingListenerService extends FirebaseMessagingService {
    private static final String TAG = "FIREBASE";

    /**
     * One client per service instance, used both to register tokens and to recognise its own
     * pushes.
     */
    private final IntercomPushClient intercomPushClient = new IntercomPushClient();

    @Override
    public void onNewToken(String token) {
        intercomPushClient.sendTokenToIntercom(getApplication(),token);
        super.onNewToken(token);
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        Map<String, String> data = message.getData();

        // Intercom pushes are handed off here and never reach the app's event or notification
        // logic.
        if (intercomPushClient.isIntercomPush(data)) {
            intercomPushClient.handlePush(getApplication(), data);
        } else {
            message.getFrom();

            final Map data2 = message.getData();

            for (Object k : data2.keySet()) {
                Log.d("PUSH keys: ",k.toString());
            }
            for(Object k : data2.values()) {
                Log.d("PUSH values: ",k.toString());
            }

            // onMessageReceived runs off the main thread, so event posting, dialog creation and
            // notification work are posted to the main looper.
            Handler handler = new Handler(this.getMainLooper());
            handler.post(() -> {

                fireEvents(data2);

                // Events have already fired by this point, so a push that returns false here still
                // refreshes data but shows nothing.
                final boolean showNative = NotificationUtil.showNotification(data2);
                NotificationUtil.cancelNotification(data2, FirebaseMessagingListenerService.this);

                if (!showNative) return;
                // Off screen leads to a system notification; on screen leads to a dialog, and only
                // when the message text is non-empty.
                if (FirebaseMessagingListenerService.this.shouldShowSystemNotification()) {
                    putUpNotification(data2);
                } else {
                    if(FirebaseMessagingListenerService.this.shouldShowAlertNotification(data2)) {

                        // requeue_flag is always put in the bundle, defaulting to false when
                        // absent; parseBoolean also gives false for any text other than "true",
                        // ignoring case.
                        boolean shouldLetRequesterEdit = false;
                        if (data2.containsKey("requeue_flag")) {
                            shouldLetRequesterEdit = Boolean.parseBoolean((String) data2.get("requeue_flag"));
                        }

                        Bundle bundle = new Bundle();
                        bundle.putBoolean("requeue_flag", shouldLetRequesterEdit);
                        // request_id is passed to the dialog only for users who are not
                        // requesters.
                        if (data2.containsKey("request_id") && !UserAuth.isRequester(FirebaseMessagingListenerService.this))
                            bundle.putString("request_id", (String) data2.get("request_id"));
                        // job_id and job_instance are copied only as a pair; one without the other
                        // is dropped.
                        if(data2.containsKey("job_id") && data2.containsKey("job_instance")){
                            bundle.putString("job_id", (String) data2.get("job_id"));
                            bundle.putString("job_instance", (String) data2.get("job_instance"));
                        }

                        if(data2.containsKey("interest_flag")) {
                            bundle.putBoolean("interest_flag", Boolean.parseBoolean(data2.get("interest_flag").toString()));
                        }
                        if(data2.containsKey("applied")) {
                            bundle.putBoolean("applied", Boolean.parseBoolean(data2.get("applied").toString()));
                        }
                        if(data2.containsKey("action")) {
                            bundle.putString("action", (String) data2.get("action"));
                        }
                        if(data2.containsKey("action_url")) {
                            bundle.putString("action_url", (String) data2.get("action_url"));
                        }
                        SipApplication.createPushDialog((String) data2.get("title"), (String) data2.get("message"), bundle);
                    }
                }
            });
        }
    }

    /**
     * PARTNERALERT pushes produce no refresh events. Otherwise the list from createEventList is
     * posted, then one request refresh for job_order_id and another for request_id when present;
     * each id must parse as an integer or Integer.valueOf throws NumberFormatException.
     */
    private void fireEvents(Map dataMap){
        ArrayList<RefreshDataEvent> events;

        if(dataMap.containsKey("action")) {
            if("PARTNERALERT".equals(dataMap.get("action")))
                return;
        }

        events = createEventList(dataMap);
        EventBus.Companion.getInstance().putRefreshDataEvent(events);

        if (dataMap.containsKey("job_order_id")) {
            // Built with 0, and the job order id is set on it separately.
            RefreshRequestEvent refreshRequestEvent = new RefreshRequestEvent(0);
            refreshRequestEvent.setJobOrderId(Integer.valueOf((String) dataMap.get("job_order_id")));
            if(dataMap.containsKey("action"))
                refreshRequestEvent.setAction((String) dataMap.get("action"));
            EventBus.Companion.getInstance().putRefreshRequestEvent(refreshRequestEvent);
        }

        if(dataMap.containsKey("request_id")) {
            RefreshRequestEvent refreshRequestEvent = new RefreshRequestEvent(Integer.valueOf((String) dataMap.get("request_id")));
            if(dataMap.containsKey("action"))
                refreshRequestEvent.setAction((String) dataMap.get("action"));

            // The tab switch is asked for only on plain request pushes that carry neither
            // interest_flag nor action.
            if(!dataMap.containsKey("interest_flag") && !dataMap.containsKey(("action"))) refreshRequestEvent.setShouldChangeTab(true);

            EventBus.Companion.getInstance().putRefreshRequestEvent(refreshRequestEvent);
        }
    }

    /**
     * Chooses refresh types from interest_flag and action, and always adds event1 last. Examples:
     * neither key, or action CANCEL or ASSIGNEDJOB, gives all sessions; action REMOVE or
     * REMOVEJOBORDER without interest_flag gives an available event followed by all available
     * interests; interest_flag "true" gives all my interests for REMOVEINTEREST and all available
     * interests otherwise; anything else, such as interest_flag "false", gives available.
     */
    private ArrayList<RefreshDataEvent> createEventList(Map dataMap) {
        ArrayList<RefreshDataEvent> events = new ArrayList<>();
        RefreshDataEvent event1 = new RefreshDataEvent();

        if ((!dataMap.containsKey("interest_flag") && !dataMap.containsKey("action")) || (dataMap.containsKey("action") &&
                (dataMap.get("action").equals("CANCEL") || dataMap.get("action").equals("ASSIGNEDJOB")))) {
            event1.setTypeAllSessions();
        } else if (!dataMap.containsKey("interest_flag") && dataMap.containsKey("action")
                && (dataMap.get("action").equals("REMOVE") || dataMap.get("action").equals("REMOVEJOBORDER"))) {
            RefreshDataEvent event2 = new RefreshDataEvent();
            event1.setTypeAllAvailableInterests();
            event2.setTypeAvailable();
            events.add(event2);
        } else if (dataMap.containsKey("interest_flag")
                && dataMap.get("interest_flag").equals("true")) {
            if (dataMap.containsKey("action")
                    && dataMap.get("action").equals("REMOVEINTEREST")) {
                event1.setTypeAllMyInterests();
            } else {
                event1.setTypeAllAvailableInterests();
            }
        } else {
            event1.setTypeAvailable();
        }

        events.add(event1);
        return events;
    }

    private void putUpNotification(Map dataMap) {
        // Nothing is posted while the stored "silence" time is still in the future.
        if (DataManager.longValueWithKey("silence") < System.currentTimeMillis()) {
            // A wake lock is held while the notification is built and posted, and released after
            // notify.
            WakeLocker.acquire(this);
            Log.d(TAG, "putting up notification");
            Notification notification = NotificationFactory.createNotificationFromFCM(dataMap, this);
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // On Android O and later a channel with this id must exist before notify; creating an
            // existing channel again is allowed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                int importance = NotificationManager.IMPORTANCE_HIGH;
                NotificationChannel notificationChannel = new NotificationChannel(getString(R.string.channel_id), "velvotia", importance);

                notificationChannel.setDescription("Channel description");
                notificationManager.createNotificationChannel(notificationChannel);
            }
            // The request id as notification id makes a later push for the same request replace
            // the earlier one; pushes without it share one fixed id, so each replaces the last.
            if(dataMap.containsKey("request_id"))
                notificationManager.notify(Integer.parseInt((String) dataMap.get("request_id")), notification);
            else
                notificationManager.notify(137, notification);
            WakeLocker.release();
        }
    }

    private boolean shouldShowSystemNotification() {
        return !DataManager.isOnScreen();
    }

    /**
     * False when message is missing or empty, so such pushes get no dialog while on screen.
     */
    private boolean shouldShowAlertNotification(Map dataMap) {
        if(dataMap.containsKey("message")) {
            final String message = (String) dataMap.get("message");
            return !message.isEmpty();
        }
        return false;
    }
}
