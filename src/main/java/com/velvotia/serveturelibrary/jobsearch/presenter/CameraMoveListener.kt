/*
 * Debounces camera moves: while cameraMoveByUser is set, each move cancels the pending runnable
 * and reposts it after LOCATION_SEARCH_IDLE_DELAY, so it runs once moves stop for that long;
 * onMapMove runs on every move regardless.
 */
package com.velvotia.serveturelibrary.jobsearch.presenter

import android.os.Handler
import com.google.android.gms.maps.GoogleMap
import com.velvotia.serveturelibrary.util.Constants
import kotlin.jvm.internal.Ref

internal class CameraMoveListener(private val cameraMoveByUser: Ref.BooleanRef,
                                  private val handler: Handler,
                                  private val runnable: Runnable,
                                  private val onMapMove:()->Unit):
        GoogleMap.OnCameraMoveListener {
    override fun onCameraMove() {
        if (cameraMoveByUser.element) {
            handler.removeCallbacks(runnable)
            handler.postDelayed(runnable, Constants.LOCATION_SEARCH_IDLE_DELAY)
        }
        onMapMove.invoke()
    }
}
