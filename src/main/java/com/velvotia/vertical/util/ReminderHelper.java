/*
 * Schedules and cancels per-request reminders through AlarmManager and LocationManager, and posts
 * notifications. Each reminder is a broadcast PendingIntent that uses the request id as its
 * request code. The check-in/out and proximity intents share one receiver but differ by action,
 * and the pre-shift intent targets its own receiver, so the three kinds for one request do not
 * replace each other. The create methods first delete an earlier alarm of the same kind and then
 * schedule a new one. The static activeReminderCount rises with each scheduled alarm and falls
 * with each cancel, which caps how many get scheduled.
 */
package com.velvotia.vertical.util;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.google.android.gms.maps.model.LatLng;
import com.velvotia.serveturelibrary.model.Request;
import com.velvotia.serveturelibrary.util.DataManager;
import com.velvotia.serveturelibrary.util.WakeLocker;
import com.velvotia.vertical.R;
import com.velvotia.vertical.push.NotificationFactory;
import com.velvotia.vertical.receiver.PreShiftReminderReceiver;
import com.velvotia.vertical.receiver.TimeLocationBasedCheckInAndOutReminderReceiver;

import java.nio.ByteBuffer;

import org.joda.time.DateTime;

public class ReminderHelper {

    private static final String TAG = "ReminderHelper";
    /**
     * Scheduling goes ahead while this is at most 100, so at most 101 net alarms are counted
     * before create methods stop scheduling.
     */
    public static int activeReminderCount = 0;

    public static void createOrUpdateCheckInOutReminder(Request request, Context applicationContext) {
        // Returns before any PendingIntent is created, so disabled or ineligible requests leave
        // existing state untouched.
        if (!request.isCheckInEnabled()) {
            return;
        }

        // only COMMITTED (2) and ACTIVE (1) requests get a reminder
        if (request.getStatusType() != 2 && request.getStatusType() != 1) {
            return;
        }

        Intent intent = createCheckInOutIntentFromRequest(request, applicationContext);

        // FLAG_NO_CREATE only looks up a matching PendingIntent and returns null if none exists.
        // The second call creates one, or replaces the extras of the existing one with current
        // request data.
        PendingIntent pi = PendingIntent.getBroadcast(applicationContext, request.getRequestId(), intent, PendingIntent.FLAG_NO_CREATE);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(applicationContext, request.getRequestId(), intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Deleting the earlier alarm before rescheduling keeps the count balanced: the delete
        // lowers it by one and scheduling raises it again.
        if (pi != null) {
            deleteCheckInOutReminder(request, applicationContext);
        }

        long time = 0;
        if (request.getStatusType() == 2) {
            // Times are epoch milliseconds and the buffers are minutes. For COMMITTED, a 09:00
            // start with a 15-minute check-in buffer fires at 08:45.
            time =  request.getLocalRequestDateTime().getMillis() - (DataManager.configInfo.getCheckinRadiusBuffer() * 60 * 1000);
        } else if (request.getStatusType() == 1) {
            // For ACTIVE, a 09:00 check-in with a 240-minute duration and a 10-minute check-out
            // buffer fires at 13:10.
            time = request.getLocalCheckInDateTime().getMillis() + (request.getDuration() * 60 * 1000) +
                    (DataManager.configInfo.getCheckoutRadiusBuffer() * 60 * 1000);
        }

        Log.d(TAG, "Creating or updatating check in check out reminder for: " + request.getRequestId() + " at " + new DateTime(time).toString("YYYY-MM-dd HH:mm:ss Z"));

        AlarmManager alarmManager = (AlarmManager) applicationContext.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            // Past the cap, the reminder is not scheduled and nothing reports it, although the
            // PendingIntent made above still exists.
            if (activeReminderCount <= 100) {
                activeReminderCount++;
                // API 23 is Marshmallow; older versions use set, which the platform may deliver
                // later than the given time.
                if (Build.VERSION.SDK_INT >= 23) {
                    // On M and later, the alarm will fire even when the device is in Doze mode
                    alarmManager.setExactAndAllowWhileIdle(
                            AlarmManager.RTC_WAKEUP,
                            time,
                            pendingIntent);
                } else {
                    alarmManager.set(AlarmManager.RTC_WAKEUP,
                            time,
                            pendingIntent);
                }
            }
        }
    }

    public static void deleteCheckInOutReminder(Request request, Context applicationContext) {
        Intent intent = createCheckInOutIntentFromRequest(request, applicationContext);
        // If no PendingIntent was ever created for this request, nothing is cancelled and the
        // count is left alone.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(applicationContext, request.getRequestId(), intent, PendingIntent.FLAG_NO_CREATE);

        AlarmManager alarmManager = (AlarmManager) applicationContext.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null && pendingIntent != null) {
            activeReminderCount--;
            alarmManager.cancel(pendingIntent);
        }

    }

    /**
     * Copies the status, id, start time, location and job position into a bundle under
     * "bundled_request". No action is set, which is what separates this intent from the proximity
     * one for the same receiver.
     */
    private static Intent createCheckInOutIntentFromRequest(Request request, Context applicationContext) {
        Intent intent = new Intent(applicationContext, TimeLocationBasedCheckInAndOutReminderReceiver.class);
        Bundle extras = new Bundle();

        extras.putInt("request_status_type", request.getStatusType());
        extras.putInt("request_id", request.getRequestId());
        extras.putLong("request_date_time_millis", request.getLocalRequestDateTime().getMillis());
        extras.putParcelable("request_lat_long", request.getLatLng());
        extras.putString("request_job_position", request.getJobPosition());

        intent.putExtra("bundled_request", extras);

        return intent;
    }

    /** Location Based Reminder methods */
    //give users an hour around the time of the shift to fulfill
    public static void setProximityAlert(Request request, Context applicationContext) {
        Intent intent = createProximityAlertIntentFromRequest(request, applicationContext);
        // FLAG_CANCEL_CURRENT cancels any earlier PendingIntent for this request code and intent
        // before making a new one, so an alert registered with the old one no longer delivers.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(applicationContext, request.getRequestId(), intent, PendingIntent.FLAG_CANCEL_CURRENT);
        LocationManager locationManager = (LocationManager) applicationContext.getSystemService(Context.LOCATION_SERVICE);
        // Without either fine or coarse location permission no alert is registered, although the
        // PendingIntent above has already been made.
        if (ActivityCompat.checkSelfPermission(applicationContext,
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(applicationContext, Manifest.permission.ACCESS_COARSE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        LatLng latLng = request.getLatLng();
        // The alert lasts from now until one hour after the start; for a shift starting 30 minutes
        // from now, that is 90 minutes.
        long expirationDurationMilis = request.getLocalRequestDateTime().getMillis() + (1000 * 60 * 60) - System.currentTimeMillis();//1 hour after request starts
        if (expirationDurationMilis <= 0) {
            return; // the hour is over, and a negative expiration would never expire
        }
        int proximityRadius = DataManager.configInfo.getCheckinRadius();

        if (proximityRadius == -1) {
            proximityRadius = 100; //defaults to 100 meters when no radius is configured
        }

        // addProximityAlert takes the radius in meters and the expiration as a duration in
        // milliseconds from now.
        if (locationManager != null) {
            locationManager.addProximityAlert(latLng.latitude, latLng.longitude, proximityRadius,
                    expirationDurationMilis, pendingIntent);
        }

    }

    public static void deleteProximityAlert(Request request, Context applicationContext) {
        Intent intent = createProximityAlertIntentFromRequest(request, applicationContext);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(applicationContext, request.getRequestId(), intent, PendingIntent.FLAG_CANCEL_CURRENT);
        LocationManager locationManager = (LocationManager) applicationContext.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager != null) {
            locationManager.removeProximityAlert(pendingIntent);
        }
    }

    private static Intent createProximityAlertIntentFromRequest(Request request, Context applicationContext) {
        Intent intent = new Intent(applicationContext, TimeLocationBasedCheckInAndOutReminderReceiver.class);
        // the request id is put directly on the intent as a 4-byte array
        intent.putExtra("request_id", ByteBuffer.allocate(4).putInt(request.getRequestId()).array());

        // The action keeps this PendingIntent distinct from the check-in/out one, which has the
        // same receiver and request code.
        intent.setAction("proximity_broadcast");

        return intent;
    }

    /** Notification reminders **/
    public static void createOrUpdatePreShiftReminder(Request request, Context applicationContext) {
        // This is negative once the shift has started, and the check below then treats it as too
        // close.
        long timeTillStart = request.getLocalRequestDateTime().getMillis() - System.currentTimeMillis();
        // The lead time is the configured pre_shift_reminder_minutes in milliseconds; for example,
        // 30 minutes gives 1,800,000.
        long oneHourIntoFutureInMilis = DataManager.integerValueWithKey("pre_shift_reminder_minutes") * 60 * 1000;

        // only COMMITTED (2) requests get a pre-shift reminder
        if (!DataManager.boolValueWithKey("pre_shift_reminder_enabled", true) || request.getStatusType() != 2 || timeTillStart <= oneHourIntoFutureInMilis) {
            // Also skipped when the setting is off (it defaults to on), or when the start is no
            // further away than the lead time, for example a 30-minute lead with a start 20
            // minutes away.
            return;
        }

        Intent intent = createPreShiftReminderIntentFromRequest(request, applicationContext);

        // Uses the same lookup-then-create pattern as the check-in/out reminder: null from
        // FLAG_NO_CREATE means no earlier pre-shift PendingIntent exists.
        PendingIntent pi = PendingIntent.getBroadcast(applicationContext, request.getRequestId(), intent, PendingIntent.FLAG_NO_CREATE);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(applicationContext, request.getRequestId(), intent, PendingIntent.FLAG_UPDATE_CURRENT);

        if (pi != null) {
            deletePreShiftReminder(request, applicationContext);
        }

        // The alarm fires the lead time before the start, so a 09:00 start with a 30-minute lead
        // fires at 08:30.
        long startDelayInMilis = request.getLocalRequestDateTime().getMillis() - oneHourIntoFutureInMilis;

        // This return comes after the earlier reminder was deleted, so an update whose time has
        // already passed leaves no pre-shift alarm.
        if (startDelayInMilis < DateTime.now().getMillis()) {
            return;
        }

        Log.d(TAG, "Creating or updating pre-shift reminder reminder for: " + request.getRequestId() +
                " at " + new DateTime(startDelayInMilis).toString("YYYY-MM-dd HH:mm:ss Z"));

        AlarmManager alarmManager = (AlarmManager) applicationContext.getSystemService(Context.ALARM_SERVICE);

        if (alarmManager != null) {
            // Same cap on activeReminderCount as the check-in/out alarms.
            if (activeReminderCount <= 100) {
                activeReminderCount++;
                if (Build.VERSION.SDK_INT >= 23) {
                    // On M and later, the alarm will fire even when the device is in Doze mode
                    alarmManager.setExactAndAllowWhileIdle(
                            AlarmManager.RTC_WAKEUP,
                            startDelayInMilis,
                            pendingIntent);
                } else {
                    alarmManager.set(AlarmManager.RTC_WAKEUP,
                            startDelayInMilis,
                            pendingIntent);
                }
            }
        }
    }

    public static void deletePreShiftReminder(Request request, Context applicationContext) {
        Intent intent = createPreShiftReminderIntentFromRequest(request, applicationContext);
        // The count is lowered and the alarm cancelled only when a matching PendingIntent exists.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(applicationContext, request.getRequestId(), intent, PendingIntent.FLAG_NO_CREATE);

        AlarmManager alarmManager = (AlarmManager) applicationContext.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null && pendingIntent != null) {
            Log.d(TAG, "Deleting pre-shift reminder reminder for: " + request.getRequestId());
            activeReminderCount--;
            alarmManager.cancel(pendingIntent);
        }

    }

    private static Intent createPreShiftReminderIntentFromRequest(Request request, Context applicationContext) {
        Intent intent = new Intent(applicationContext, PreShiftReminderReceiver.class);
        Bundle extras = new Bundle();
        // A boolean extra keyed by a string resource marks this as a start reminder, and the whole
        // Request travels as a Parcelable inside "bundled_request".
        intent.putExtra(applicationContext.getString(R.string.start_reminder), true);
        intent.setAction("simple_reminder_action");
        extras.putParcelable("request", request);

        intent.putExtra("bundled_request", extras);

        return intent;
    }

    public static void putUpNotification(int requestId, String title, String message, Context ctx) {
        // "silence" holds an epoch time in milliseconds, and notifications are dropped until that
        // time has passed.
        long silence = DataManager.longValueWithKey("silence");

        if (silence < System.currentTimeMillis()) {
            // The wake lock is held while the notification is built and posted, and released right
            // after notify.
            WakeLocker.acquire(ctx);

            Notification notification = NotificationFactory.createNotification(requestId, title, message, ctx);

            NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);



            // On Android O and later a notification needs an existing channel, so the channel,
            // whose id comes from a string resource, is created before posting.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                NotificationChannel mChannel = new NotificationChannel(ctx.getString(R.string.channel_id), "velvotia", importance);
                mChannel.setDescription("Channel description");
                nm.createNotificationChannel(mChannel);
            }

            // The request id doubles as the notification id, so a new notification for the same
            // request replaces the one already shown.
            nm.notify(requestId, notification);
            WakeLocker.release();
        }
    }

}
