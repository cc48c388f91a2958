/*
 * Submits a list of time sheet requests for verification. verify builds the request body with
 * MainVerifyPresenter.createVerifyRequest and calls Server.verifyShifts off the main thread. It
 * reports success or a message to the screen on the main thread. Subscriptions are cleared when
 * the screen detaches.
 */
package com.velvotia.serveturelibrary.requester.presenter

import android.content.Context

import com.velvotia.serveturelibrary.accessories.Presenter
import com.velvotia.serveturelibrary.model.TimeSheetRequest
import com.velvotia.serveturelibrary.requester.screen.MainVerifyDetailsScreen
import com.velvotia.serveturelibrary.server.Server
import com.velvotia.serveturelibrary.util.UserAuth

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class MainVerifyDetailsPresenter(screen: MainVerifyDetailsScreen, val context: Context) : Presenter<MainVerifyDetailsScreen, Any>(screen, null) {
    private val subscriptions = CompositeDisposable()

    override fun detachScreen() {
        super.detachScreen()
        subscriptions.clear()
    }

    /**
     * The loading indicator is shown before the call and hidden on every outcome.
     */
    fun verify(itemList: ArrayList<TimeSheetRequest>) {
        screen?.showLoading()
        val subscription = Server.getInstance().verifyShifts(UserAuth.getAuthToken(context), MainVerifyPresenter.createVerifyRequest(itemList))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // A non-successful HTTP response still arrives here, not in the error lambda,
                    // and the screen is shown its status message.
                    if(it.isSuccessful)
                        screen?.successfulVerify()
                    else
                        screen?.showMessage(it.message())

                    screen?.hideLoading()
                }, {
                    // Network or parsing failures land here and show the localized message,
                    // falling back to toString.
                    screen?.hideLoading()
                    screen?.showMessage(it.localizedMessage ?: it.toString())
                    it.printStackTrace()
                })
        subscriptions.add(subscription)

    }
}
