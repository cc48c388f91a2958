package com.velvotia.serveturelibrary.jobsearch.presenter

import com.google.android.gms.maps.GoogleMap
import kotlin.jvm.internal.Ref

/**
 * Shares this flag with CameraMoveListener; moves not caused by gestures reset it.
 */
internal class CameraMoveStartedListener(private val cameraMoveByUser: Ref.BooleanRef):
        GoogleMap.OnCameraMoveStartedListener {
    override fun onCameraMoveStarted(p0: Int) {
        // 1 is the reason code for a user gesture
        cameraMoveByUser.element = p0 == 1
    }
}
