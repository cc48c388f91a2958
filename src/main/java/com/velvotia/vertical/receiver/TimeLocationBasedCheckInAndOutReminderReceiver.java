/*
 * Shows check-in and check-out reminders for one request, triggered either by a time alarm or by a
 * location event. onReceive requires five keys in the bundled_request bundle and rebuilds a
 * partial Request from them; an entering extra sends it down the location path, otherwise the time
 * path. The location path looks the request up by id and offers check-in only for status 2 within
 * a window around the start. The time path checks the last stored position and the clock against
 * configured radii and buffers before offering check-in for status 2 or check-out for status 1.
 * Either reminder appears as an in-app dialog when the app is on screen, otherwise as a
 * notification.
 */
package com.velvotia.vertical.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import com.velvotia.serveturelibrary.model.Request;
import com.velvotia.serveturelibrary.util.DataManager;
import com.velvotia.serveturelibrary.util.LanguageManager;
import com.velvotia.serveturelibrary.util.LocationUtil;
import com.velvotia.vertical.SipApplication;
import com.velvotia.vertical.util.ReminderHelper;

import java.nio.ByteBuffer;
import java.util.Date;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDateTime;

public class TimeLocationBasedCheckInAndOutReminderReceiver extends BroadcastReceiver {
    private final String TAG = TimeLocationBasedCheckInAndOutReminderReceiver.class.getSimpleName();
    /**
     * Set at the start of each onReceive and used by the helpers it calls.
     */
    private Context mContext;

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "Received" + intent);
        mContext = context;

        Bundle bundledRequest = intent.getBundleExtra("bundled_request");
        if (bundledRequest != null) {
            // Only id, status, start date and job position are copied in; the location stays in
            // the bundle and is passed separately.
            Request request = new Request();
            if (bundledRequest.containsKey("request_id") && bundledRequest.containsKey("request_status_type") && bundledRequest.containsKey("request_date_time_millis") && bundledRequest.containsKey("request_lat_long") && bundledRequest.containsKey("request_job_position")) {
                request.setRequestId(bundledRequest.getInt("request_id"));
                request.setStatusType(bundledRequest.getInt("request_status_type"));
                request.setRequestDate(new Date(bundledRequest.getLong("request_date_time_millis")));
                request.setJobPosition(bundledRequest.getString("request_job_position"));

                // Only the presence of the extra picks the branch; showLocationBasedReminder then
                // reads its boolean, so an entering value of false shows nothing.
                boolean entering = intent.hasExtra("entering");
                if(entering) {
                    final byte[] bytes = intent.getByteArrayExtra("request_id");
                    // Reads the first four bytes of the extra as a big-endian int; this id, not
                    // the bundled one, is used to look the request up.
                    Integer requestId = ByteBuffer.wrap(bytes).getInt();
                    showLocationBasedReminder(requestId, intent);
                } else {
                    boolean startTimeRemindersEnabled;
                    boolean endTimeRemindersEnabled;

                    // Writes true on first use, so both settings default to on and later reads see
                    // the stored value. The check looks in DataManager's own file, where the
                    // settings are stored.
                    if (!mContext.getSharedPreferences(DataManager.KEY, Context.MODE_PRIVATE).contains("start_time_reminder")) {
                        DataManager.putBoolValueWithKey("start_time_reminder", true);
                        startTimeRemindersEnabled = true;
                    } else {
                        startTimeRemindersEnabled = DataManager.boolValueWithKey("start_time_reminder");
                    }
                    if (!mContext.getSharedPreferences(DataManager.KEY, Context.MODE_PRIVATE).contains("end_time_reminder")) {
                        DataManager.putBoolValueWithKey("end_time_reminder", true);
                        endTimeRemindersEnabled = true;
                    } else {
                        endTimeRemindersEnabled = DataManager.boolValueWithKey("end_time_reminder");
                    }

                    // The two settings gate the call together; showCheckInOutReminders then checks
                    // the one matching the reminder type.
                    if (startTimeRemindersEnabled || endTimeRemindersEnabled) {
                        LatLng latLng = bundledRequest.getParcelable("request_lat_long");
                        showCheckInOutReminders(request, latLng);
                    }
                }
            } else {
                // Reached when any of the five keys is missing; a missing bundle shows nothing at
                // all.
                Toast.makeText(mContext, "Cannot set Reminder, missing Request data.",
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void showLocationBasedReminder(int requestId, Intent intent) {
        boolean entering = intent.getBooleanExtra("entering", false);
        if(entering) {
            // Looked up by id; a null result or any status other than 2 ends without a reminder.
            Request request = Request.getRequestById(requestId);
            if (request != null && (request.getStatusType() == 2)) {
                long currTime = DateTime.now().getMillis();
                // Config value in minutes turned into milliseconds, for example 15 gives 900,000.
                long buffer = DataManager.configInfo.getCheckinRadiusBuffer() * 60 * 1000;
                long timeUntilStart = request.getLocalRequestDateTime().getMillis() - currTime;
                //Let check in if the start time is less than an hour behind the current time
                long maximumTimeFromStartAllowed = 3600000;


                // With a 15 minute buffer this offers check-in from 15 minutes before the start
                // until one hour after it; a start 10 minutes ahead passes, 20 minutes ahead or 61
                // minutes past does not.
                if (timeUntilStart < buffer && timeUntilStart > -maximumTimeFromStartAllowed) {

                    String title = LanguageManager.getInstance().getString("check_in_button");
                    String message = LanguageManager.getInstance().getString("notification_checkin_gps_reminder_body",
                            new String[]{request.getJobPosition(), request.getLocalRequestDateTime().toString("hh:mm a")});

                    if (DataManager.isOnScreen()) {
                        Bundle extras = new Bundle();
                        extras.putString("request_id",String.valueOf(request.getRequestId()));
                        // Status is 2 at this point, so the action is always checkin_notification.
                        extras.putString("action",request.getStatusType() == 1?"checkout_notification":"checkin_notification");

                        SipApplication.createPushDialog(title, message,extras);

                    } else {
                        ReminderHelper.putUpNotification(request.getRequestId(), title, message, mContext);
                    }
                }
            }
        }
    }

    private void showCheckInOutReminders(Request request, LatLng latLng) {
        if (request != null) {
            long currTime;
            boolean timeBasedReminder;
            boolean locationBasedReminder;
            // A result of -1 falls back to the status carried in the broadcast.
            int statusType = Request.getRequestStatus(request.getRequestId());
            String message;
            String title;
            String reminderText = null;
            if(statusType == -1) {
                statusType = request.getStatusType();
            }

            // Only status 2, offered check-in, and status 1, offered check-out, can produce a
            // reminder.
            if (statusType == 2 || statusType == 1) {
                currTime = DateTime.now().getMillis();
                long buffer = DataManager.configInfo.getCheckinRadiusBuffer() * 60 * 1000;
                long timeUntilStart = request.getLocalRequestDateTime().getMillis() - currTime;
                // Distance from the last stored latitude and longitude to the request location;
                // latLng is dereferenced, so it must be non-null here.
                int metersFromLocation = LocationUtil.distanceBetweenLocationsInMeters(DataManager.doubleValueWithKey("lastLat"),DataManager.doubleValueWithKey("lastLon"), latLng.latitude, latLng.longitude);

                // No reminder when checked in but still within the checkout radius, when too far away
                // or too early to check in, or when the request has already ended
                timeBasedReminder = request.getRequestEndDateTime().getMillis() < getLocaleDateTimeMillis(new Date());
                locationBasedReminder = statusType == 1 && metersFromLocation < DataManager.configInfo.getCheckoutRadius();
                boolean metersFromLocationRequiredToCheckin = statusType == 2 && metersFromLocation > DataManager.configInfo.getCheckinRadius();
                boolean timeFromScheduledStart  = statusType == 2 && timeUntilStart > buffer;
                // Each status is gated by its own setting, which onReceive has already stored as
                // true if it was absent.
                boolean reminderDisabled = (statusType == 2 && !DataManager.boolValueWithKey("start_time_reminder"))
                        || (statusType == 1 && !DataManager.boolValueWithKey("end_time_reminder"));

                // A reminder shows only when all five flags are false; for example status 2, 10
                // minutes before start with a 15 minute buffer, 50 m away with a 100 m check-in
                // radius, start reminder enabled and end not passed.
                if (!(locationBasedReminder || metersFromLocationRequiredToCheckin || timeFromScheduledStart || timeBasedReminder || reminderDisabled)) {
                    if(statusType == 2) {
                        title = LanguageManager.getInstance().getString("check_in_button");
                        reminderText = LanguageManager.getInstance().getString("provider_start_time_reminder_text",
                                new String[]{request.getJobPosition()});
                    } else {
                        title = LanguageManager.getInstance().getString("check_out_button");
                        reminderText = LanguageManager.getInstance().getString("provider_prompt_to_end_reminder_text",
                                new String[]{request.getJobPosition()});
                    }
                    message = reminderText;
                    // On screen the reminder becomes a dialog carrying the request id and action;
                    // otherwise a notification keyed by the request id.
                    if (DataManager.isOnScreen()) {
                        Bundle extras = new Bundle();
                        extras.putString("request_id",String.valueOf(request.getRequestId()));
                        extras.putString("action",statusType == 1?"checkout_notification":"checkin_notification");

                        SipApplication.createPushDialog(title, message, extras);

                    } else {
                        ReminderHelper.putUpNotification(request.getRequestId(), title, message, mContext);
                    }
                }
            }
        }
    }

    /**
     * Converts the instant to UTC, adds the default zone's offset through convertUTCToLocal, then
     * reads those millis back as a local time in the default zone, so the result is roughly the
     * real instant plus the offset; at UTC+2 it is 7,200,000 ms ahead of the input.
     */
    private long getLocaleDateTimeMillis(Date date) {
        DateTime withZone = new DateTime(date).withZone(DateTimeZone.forID("UTC"));
        DateTimeZone defaultTimeZone = DateTimeZone.getDefault();
        LocalDateTime localDateTime = new LocalDateTime(defaultTimeZone.convertUTCToLocal(withZone.getMillis()));
        return localDateTime.toDateTime().getMillis();
    }
}
