/*
 * Forwards analytics events and user properties to FirebaseAnalytics, fetching the instance from
 * the given Context on every call and keeping it in a static field.
 */
package com.velvotia.serveturelibrary.util;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class FirebaseEventLogger {

    private static FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Log events for Firebase analytics
     */
    public static void logEvent(Context context, String event, Bundle bundle) {
        String event_name = event;
        // Names longer than 32 characters are cut to their first 32; for example, a 40-character
        // name loses its last 8.
        if(event.length() > 32){
            event_name = event.substring(0, 32);
        }
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        mFirebaseAnalytics.logEvent(event_name, bundle);
    }

    public static void logUserProperty(Context context, String name, String value){
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        mFirebaseAnalytics.setUserProperty(name, value);
    }
}
