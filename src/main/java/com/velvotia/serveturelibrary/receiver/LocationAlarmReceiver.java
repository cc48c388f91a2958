package com.velvotia.serveturelibrary.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import com.velvotia.serveturelibrary.util.DataManager;
import com.velvotia.serveturelibrary.util.LocationUtil;
import com.velvotia.serveturelibrary.util.UserAuth;

public class LocationAlarmReceiver extends BroadcastReceiver {
    /** This class extends BroadcastReceiver and receives location change events.
     *
     * Device location is only sent to Velvotia API when it has moved a distance that is
     * likely not to be measurement error */

    Context context;

    @Override
    public void onReceive(Context context, Intent intent) {
        // An Intent broadcast.
        this.context = context;

        Log.i("LocationAlarm", "sending location to server");

        Bundle extras = intent.getExtras();
        // Only broadcasts carrying a location fix are acted on; any other intent is logged and
        // ignored.
        if (extras.containsKey(LocationManager.KEY_LOCATION_CHANGED)) {
            Log.i("LocationAlarm", "got location changed event");
            // Get the Location object from the updated location intent
            Location location =
                    intent.getParcelableExtra(LocationManager.KEY_LOCATION_CHANGED);
            Log.i("LocationAlarm", "sent "+location.getLatitude()+", "+location.getLongitude()+" to server");
            sendLocationDataToServer(context,location.getLatitude(), location.getLongitude());
        }
    }

    /**
     * Stores the new fix, then calls the location API only for a move that is likely real and a
     * logged-in provider.
     */
    private void sendLocationDataToServer(Context context, final double lat, final double lon) {

        //If lat and lon are within a certain distance, then do not make this API call to Velvotia
        double prevLat = DataManager.doubleValueWithKey("lat");
        double prevLon = DataManager.doubleValueWithKey("lon");
        int distanceTraveledInTheLastUpdate = LocationUtil.distanceBetweenLocationsInMeters(prevLat, prevLon, lat, lon);
        Log.d("sendLocation","Distance traveled since last update in meters: " + distanceTraveledInTheLastUpdate);
        // The fix is stored on every update, before the distance check decides whether to call the
        // API.
        DataManager.putDoubleValueWithKey("lastLat", lat);
        DataManager.putDoubleValueWithKey("lastLon", lon);

        // The threshold is strict: 100 m or less sends nothing, while 101 m sends, if the user
        // qualifies.
        if (distanceTraveledInTheLastUpdate > 100) {
            if (UserAuth.isLoggedIn(context) && UserAuth.isProvider(context)) {

                DataManager.callSetCurrentLocationApi();

            }
        }
    }
}
