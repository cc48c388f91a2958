/*
 * Static helpers over a push message's data map: showNotification decides whether the message
 * should be displayed, and cancelNotification removes a shown notification whose id comes from
 * request_id.
 */
package com.velvotia.serveturelibrary.push;

import android.app.NotificationManager;
import android.content.Context;

import java.util.Map;

public class NotificationUtil {
    public static boolean showNotification(Map data) {
        boolean show = true;
        String action = (String) data.get("action");
        // Only these two actions suppress display, compared case-insensitively, so "remove" also
        // counts; a missing action leaves show true.
        if (action != null
                && (action.equalsIgnoreCase("REMOVE")
                || action.equalsIgnoreCase("REMOVEJOBORDER"))) {
            show = false;
        }
        return show;
    }

    public static void cancelNotification(Map data, Context context) {
        if (data.containsKey("request_id")) {
            // request_id must be a decimal integer string, and it only cancels a notification
            // posted under that same id with no tag.
            int notifId = Integer.parseInt((String) data.get("request_id"));
            NotificationManager notificationManager =
                    (NotificationManager)
                            context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(notifId);
        }
    }
}
