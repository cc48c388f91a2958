/*
 * Geocodes a zip code in an Anko background block, then on the UI thread sets the presenter's
 * location to the first match and calls onComplete.
 */
package com.velvotia.serveturelibrary.jobsearch.presenter

import android.location.Location
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread

internal class ZipLocationTask(private val presenter: LoginSelectPresenter,
                               private val zip: Int,
                               private val onComplete: ()->Unit):(AnkoAsyncContext<LoginSelectPresenter>) -> Unit {
    override fun invoke(p1: AnkoAsyncContext<LoginSelectPresenter>) {
        // The blocking geocoder lookup runs off the UI thread and asks for at most one result; a
        // null geocoder yields null.
        val address = presenter.geocoder?.getFromLocationName(zip.toString(),1)
        p1.uiThread {
            if (address != null && address.isNotEmpty()) {
                val location = Location("")
                location.latitude = address.first().latitude
                location.longitude = address.first().longitude
                presenter.setCurrentLocation(location)
            }
            // onComplete runs even when no address was found, leaving the current location
            // unchanged.
            onComplete()
        }
    }
}
