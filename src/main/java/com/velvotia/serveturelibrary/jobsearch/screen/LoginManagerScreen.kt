/*
 * Declares the callbacks a login view implements to show progress and messages and to open the
 * requester or provider main activity; none has a default body.
 */
package com.velvotia.serveturelibrary.jobsearch.screen

import com.velvotia.serveturelibrary.model.StratusLocation

interface LoginManagerScreen {
    fun showLoading()

    fun hideLoading()

    fun startRequesterMainActivity(parameter: String, list: List<StratusLocation>)

    fun startProviderMainActivity(status: Int, isStaffWorker: Boolean)

    fun showMessage(message: String)
}
