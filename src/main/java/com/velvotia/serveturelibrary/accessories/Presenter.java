package com.velvotia.serveturelibrary.accessories;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.core.app.NotificationManagerCompat;

import com.velvotia.serveturelibrary.service.LocationService;

/**
 * Base of the presenters. screen is the main screen and externalScreen an optional second one;
 * both are dropped in detachScreen.
 */
public abstract class Presenter<S, E> {

    protected S screen;
    protected E externalScreen;

    public Presenter(S screen, E externalScreen) {
        this.screen = screen;
        this.externalScreen = externalScreen;
    }

    public void detachScreen() {
        screen = null;
        externalScreen = null;
    }

    /**
     * Records whether the system lets the app show notifications at all.
     */
    public void checkNotificationsAvailability(SharedPreferences preferences, Context context) {
        preferences.edit()
                .putBoolean("notifications_enabled", NotificationManagerCompat.from(context).areNotificationsEnabled())
                .apply();
    }

    public void stopLocationService(Context context) {
        context.stopService(new Intent(context, LocationService.class));
    }
}
