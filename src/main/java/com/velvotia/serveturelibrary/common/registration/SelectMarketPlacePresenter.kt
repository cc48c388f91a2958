/*
 * Saves the marketplace the user picked, fetches its initial data and initial attributes in
 * parallel, and opens registration only when both calls succeed. handleMarketplaceSelected writes
 * Config.selectedMarketplace before the fetch reads it back to build the request. The fetched
 * bodies are stored in Config, and detachScreen clears the pending subscription.
 */
package com.velvotia.serveturelibrary.common.registration

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.velvotia.serveturelibrary.R
import com.velvotia.serveturelibrary.accessories.Presenter
import com.velvotia.serveturelibrary.model.response.InitialAttributesResponse
import com.velvotia.serveturelibrary.model.response.InitialDataResponse
import com.velvotia.serveturelibrary.model.response.Marketplace
import com.velvotia.serveturelibrary.server.Server
import com.velvotia.serveturelibrary.server.ServerInterface
import com.velvotia.serveturelibrary.util.Config
import com.velvotia.serveturelibrary.util.LanguageManager

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers

import retrofit2.Response

class SelectMarketPlacePresenter(screen: ISelectMarketPlaceScreen?) : Presenter<ISelectMarketPlaceScreen, Void?>(screen, null) {
    // region variables

    var disposables: CompositeDisposable? = CompositeDisposable()

    // endregion variables

    // region Presenter Overrides

    override fun detachScreen() {
        super.detachScreen()
        // Clearing disposes the pending request but keeps the composite usable for later requests.
        disposables?.clear()
    }

    // endregion Presenter Overrides

    // region private methods

    private fun getSelectedMarketplaceConfigData() {
        screen?.showLoadingBar()

        val parameters = HashMap<String, String>()
        parameters["market_place_id"] = "${Config.getInstance().selectedMarketplace.id}"
        parameters["app_token"] = Config.getInstance().apiToken

        // zip waits for one response from each call and emits them in list order: index 0 is
        // initial data and index 1 is attributes. A failure in either call goes straight to the
        // error handler.
        val server: ServerInterface = Server.getInstance()
        // both responses are passed on together as an array
        val disposable = Observable.zip(listOf<Observable<*>>(
                server.rxGetInitialData(parameters),
                server.rxGetInitialAttributes(parameters)
        ), Function<Array<Any>, Array<Any>> { it })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    screen?.hideLoadingBar()

                    val initialDataResponse = it[0] as Response<InitialDataResponse>
                    val initialAttributesResponse = it[1] as Response<InitialAttributesResponse>
                    // RxJava catches a throw from the success handler and passes it to the error
                    // handler below. A failed status or an empty body therefore ends in the same
                    // alert and crash report as a network error.
                    if(initialDataResponse.isSuccessful && initialDataResponse.body() != null) {
                        if (initialAttributesResponse.isSuccessful && initialAttributesResponse.body() != null) {
                            // Both bodies are stored only after both checks pass.
                            Config.getInstance().selectedMarketplaceInitialDataResponse = initialDataResponse.body()
                            Config.getInstance().selectedMarketplaceInitialAttributesResponse = initialAttributesResponse.body()
                            screen?.startRegisterActivity()
                        } else
                            throw Throwable(initialAttributesResponse.message())
                    } else
                        throw Throwable(initialDataResponse.message())
                }, {
                    screen?.hideLoadingBar()
                    screen?.showAlertDialog(LanguageManager.getInstance().getString(R.string.general_network_error_message))
                    FirebaseCrashlytics.getInstance().recordException(it)
                })
        disposables?.add(disposable)
    }

    // endregion private methods

    // region public methods

    fun handleMarketplaceSelected(marketplace: Marketplace?) {
        // This must be set before the fetch, because the request parameters read the id from
        // Config rather than from this argument.
        Config.getInstance().selectedMarketplace = marketplace
        getSelectedMarketplaceConfigData()
    }

    // endregion public methods
}
