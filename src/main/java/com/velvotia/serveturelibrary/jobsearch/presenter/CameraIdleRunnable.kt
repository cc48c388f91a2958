/*
 * Turns the map camera's current target into a Location and passes it to getJobsByLocation, but
 * only when the target differs from the last one handled.
 */
package com.velvotia.serveturelibrary.jobsearch.presenter

import android.location.Location
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import kotlin.jvm.internal.Ref

internal class CameraIdleRunnable(private val googleMap: GoogleMap?,
                                  private val previousCenter: Ref.ObjectRef<LatLng?>,
                                  private val getJobsByLocation: (Location) -> Unit):Runnable {
    override fun run() {
        val currentCenter = googleMap?.cameraPosition?.target
        // previousCenter is a shared ref, so the stored centre persists across runs; a null map or
        // camera target skips the search.
        if (currentCenter != null && previousCenter.element != currentCenter) {
            previousCenter.element = currentCenter
            val location = Location("")
            location.longitude = currentCenter.longitude
            location.latitude = currentCenter.latitude
            getJobsByLocation(location)
        }
    }
}
