/*
 * Turns a scheduled pre-shift broadcast into a reminder for one request. onReceive pulls the
 * parcelled Request out of the nested bundle and passes it to showReminder, which acts only while
 * the shift start is still ahead and the setting allows it. The text names the job, the configured
 * lead time and the location. It appears as an in-app dialog when the app is on screen and as a
 * system notification otherwise. After either one, the stored reminder for that request is
 * deleted.
 */
package com.velvotia.vertical.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.velvotia.serveturelibrary.model.PreShiftReminderOptions;
import com.velvotia.serveturelibrary.model.Request;
import com.velvotia.serveturelibrary.util.DataManager;
import com.velvotia.serveturelibrary.util.LanguageManager;
import com.velvotia.vertical.SipApplication;
import com.velvotia.vertical.util.ReminderHelper;

public class PreShiftReminderReceiver extends BroadcastReceiver {
    private final String TAG = PreShiftReminderReceiver.class.getSimpleName();
    private Context mContext;

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "Received" + intent);
        Request request;

        // Kept in a field so showReminder can pass it to ReminderHelper and Toast.
        mContext = context;

        // The request sits inside a bundle under bundled_request; a missing bundle, key or value
        // means nothing is shown.
        Bundle bundledRequest = intent.getBundleExtra("bundled_request");
        if (bundledRequest != null) {
            if (bundledRequest.containsKey("request")) {
                request = bundledRequest.getParcelable("request");
                if(request != null) {
                    showReminder(request);
                }
            }
        }
    }

    private void showReminder(Request request) {
        if (request != null) {
            long currTime = System.currentTimeMillis();

            // True while the start is now or later; a start one millisecond in the past gives
            // false and no reminder.
            boolean bigEnough = request.getLocalRequestDateTime().getMillis() - currTime >= 0;

            // Reminders default to on when the setting was never stored.
            boolean preShiftReminderEnabled = DataManager.boolValueWithKey("pre_shift_reminder_enabled", true);
            if (bigEnough && preShiftReminderEnabled) {
                String message;
                String title = LanguageManager.getInstance().getString("reminder");
                Integer preShiftMinutes = DataManager.integerValueWithKey("pre_shift_reminder_minutes");
                message = LanguageManager.getInstance().getString(
                        "time_shift_start_reminder",
                        new String[]{request.getJobPosition(),
                                PreShiftReminderOptions.INSTANCE.getTitleForValue(preShiftMinutes.intValue()),
                                request.getLocation()
                        }
                );

                if (DataManager.isOnScreen()) {
                    Bundle extras = new Bundle();
                    extras.putString("request_id",String.valueOf(request.getRequestId()));
                    SipApplication.createPushDialog("Reminder", message, extras);

                } else {
                    ReminderHelper.putUpNotification(request.getRequestId(), title, message, mContext);
                }
                ReminderHelper.deletePreShiftReminder(request, mContext);
            }
        } else {
            Toast.makeText(mContext, "Cannot set Reminder: could not get Request data.",
                    Toast.LENGTH_SHORT).show();
        }
    }
}
