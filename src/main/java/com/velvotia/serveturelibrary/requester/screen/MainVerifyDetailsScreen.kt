package com.velvotia.serveturelibrary.requester.screen

/**
 * View contract for MainVerifyDetailsPresenter.
 */
interface MainVerifyDetailsScreen {
    fun successfulVerify()

    fun showMessage(message: String)

    fun showLoading()

    fun hideLoading()
}
