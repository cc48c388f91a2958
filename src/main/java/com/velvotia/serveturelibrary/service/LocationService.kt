package com.velvotia.serveturelibrary.service

import android.Manifest
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Criteria
import android.location.LocationManager
import android.os.IBinder
import android.util.Log

import androidx.core.app.ActivityCompat

import com.velvotia.serveturelibrary.receiver.LocationAlarmReceiver

/**
 * Registers for location updates that are broadcast to LocationAlarmReceiver. It offers no
 * binding, since binder is always null.
 */
class LocationService : Service() {

    // Binder given to clients
    private var binder: IBinder? = null // binder interface
    // indicates whether onRebind should be used
    private var allowRebind = false
    // value returned from onStartCommand
    private var startMode = START_STICKY

    // Called when the service is being created.
    override fun onCreate() {
        Log.d("LocationAlarm", "onCreate")
    }


    //The service is starting, due to a call to startService()
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        handleCommand()
        // START_STICKY makes the system recreate a killed service and call onStartCommand again,
        // which registers the updates again.
        return startMode
    }


    override fun onBind(intent: Intent?): IBinder? {
        Log.d("LocationAlarm", "onBind")
        // A client is binding to the service with bindService()
        return binder
    }

    /**
     * Returning false means later binds go through onBind, not onRebind.
     */
    override fun onUnbind(intent: Intent): Boolean {
        // All clients have unbound with unbindService()
        return allowRebind
    }

    override fun onRebind(intent: Intent) {
        // A client is binding to the service with bindService(),
        // after onUnbind() has already been called
    }


    private fun handleCommand() {
        // With request code 0 and no extras, every call yields a matching PendingIntent. That lets
        // removeUpdates drop the previous registration, so repeated starts don't stack requests.
        val alarmIntent = PendingIntent.getBroadcast(this as Context, 0, Intent(this, LocationAlarmReceiver::class.java), 0)

        Log.d("LocationAlarm", "listening for updates")
        val service = getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val criteria = Criteria()
        criteria.accuracy = Criteria.ACCURACY_FINE

        // With true, only enabled providers are considered. If none is enabled this returns null
        // and nothing is registered.
        val provider = service.getBestProvider(criteria, true)
        if (provider != null) {
            // If neither fine nor coarse location permission is granted, the method returns
            // without registering.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                //todo get permission
                return
            }
            // location updates are delivered to LocationAlarmReceiver every 5 minutes
            service.removeUpdates(alarmIntent)
            // 300000 ms is a 5-minute minimum interval. A minimum distance of 0f means movement
            // never holds back an update.
            service.requestLocationUpdates(
                    provider,
                    300000L,
                    0f,
                    alarmIntent)
        }
    }
}
