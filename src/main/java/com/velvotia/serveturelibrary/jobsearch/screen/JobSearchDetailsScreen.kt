/*
 * Declares the view side of the job details screen: showing a job and progress, reporting
 * outcomes, and leaving for map navigation, the previous screen or a role-specific main activity.
 * Implementers must supply every method, since none has a default body.
 */
package com.velvotia.serveturelibrary.jobsearch.screen

import com.google.android.gms.maps.model.LatLng
import com.velvotia.serveturelibrary.jobsearch.model.BaseJobSearchItem
import com.velvotia.serveturelibrary.model.StratusLocation

interface JobSearchDetailsScreen {
    fun loadDetails(job: BaseJobSearchItem)

    fun showLoading()

    fun hideLoading()

    fun startNavigation(latLng: LatLng)

    fun jobCanceled()

    fun showMessage(message: String)

    fun navigateToMainScreen()

    fun navigateBack()

    fun startRequesterMainActivity(parameter: String, list:List<StratusLocation>)

    fun startProviderMainActivity(status: Int, isStaffWorker: Boolean)
}
