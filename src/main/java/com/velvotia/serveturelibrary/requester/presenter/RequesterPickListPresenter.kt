/*
 * Loads the providers that qualify for a job, restores their earlier selection and shows them,
 * then looks up each provider's city in the background and pushes each item to the screen as it
 * resolves. Choosing a pool narrows the visible providers to those the pool's details name, while
 * pool id -1 shows them all again. Selection and visibility live as flags on the shared
 * providerList items, so pool filtering only acts once getJobQualifiedProviders has filled that
 * list. Every subscription goes into one CompositeDisposable that detachScreen clears.
 */
package com.velvotia.serveturelibrary.requester.presenter

import android.content.DialogInterface
import android.location.Geocoder
import com.velvotia.serveturelibrary.accessories.Presenter
import com.velvotia.serveturelibrary.model.requester.ProviderDetailsListItem
import com.velvotia.serveturelibrary.model.requester.jobQualifiedProviders.JobQualifiedProvidersRequest
import com.velvotia.serveturelibrary.model.requester.pools.Pool
import com.velvotia.serveturelibrary.requester.screen.IRequesterPickListScreen
import com.velvotia.serveturelibrary.server.Server
import com.velvotia.serveturelibrary.util.UserAuth
import com.velvotia.serveturelibrary.util.ViewUtil
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import java.io.IOException
import java.util.Locale

class RequesterPickListPresenter(screen: IRequesterPickListScreen) : Presenter<IRequesterPickListScreen, Any>(screen, null) {
    internal var poolList: ArrayList<Pool>? = null
    internal var providerList: ArrayList<ProviderDetailsListItem>? = null
    private var selectedPool: Pool? = null
    /**
     * Holds every request and geocoding subscription so that detachScreen can cancel them
     * together; clear() leaves it usable for later calls.
     */
    private val compositeDisposable = CompositeDisposable()
    private var geocoder: Geocoder


    companion object {
        val TAG: String = RequesterPickListPresenter::class.java.simpleName
    }

    init {
        geocoder = Geocoder(screen.context, Locale.getDefault())
    }

    override fun detachScreen() {
        // Clearing first stops pending callbacks from reaching a screen that is being detached.
        compositeDisposable.clear()
        super.detachScreen()
    }

    fun getJobQualifiedProviders(jobQualifiedProvidersRequest: JobQualifiedProvidersRequest, selectedIds: ArrayList<Int>?) {
        screen?.showLoadingBar()
        val disposable = Server.getInstance().getPreliminaryWorkers(UserAuth.getAuthToken(screen.context), jobQualifiedProvidersRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response ->
                    screen?.hideLoadingBar()
                    if (response.success) {
                        // Each server provider is wrapped in a list item; the selection flags are
                        // then set by matching providerId against selectedIds. With selectedIds
                        // [4, 9] and providers 4 and 7, only 4 is selected, and a null selectedIds
                        // leaves every item unselected.
                        providerList = ArrayList(response.providerList.map { ProviderDetailsListItem(it) })
                        providerList?.forEach {
                            it.isSelected = selectedIds?.any { id -> id == it.providerId } ?: false
                        }
                        screen?.setListItems(providerList)
                        // Runs after the list is shown, so cities fill in item by item later
                        // through geocodingReadyFor.
                        bulkGeocodeCityName(providerList)
                    } else {
                        // A failed load closes the screen when the dialog is dismissed.
                        ViewUtil.showMessageDialog(screen?.context, response.message, DialogInterface.OnDismissListener { screen?.close() })
                    }
                }, {
                    screen?.hideLoadingBar()
                    it.printStackTrace()
                    ViewUtil.showMessageDialog(screen?.context, it.localizedMessage ?: it.toString(), DialogInterface.OnDismissListener { screen?.close() })
                })
        compositeDisposable.add(disposable)
    }

    fun getPools() {
        val disposable = Server.getInstance().getServicePools(UserAuth.getAuthToken(screen.context), emptyMap())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response ->
                    if (response.success) {
                        poolList = response.poolList
                        screen.setPoolList(poolList)
                    } else {
                        // A failed pool load closes the screen from the dialog's click listener.
                        ViewUtil.showMessageDialog(screen?.context, response.message, DialogInterface.OnClickListener { _, _ -> screen?.close() })
                    }
                }, { error ->
                    error.printStackTrace()
                })
        compositeDisposable.add(disposable)
    }

    private fun getPoolDetails(poolId: Int) {
        screen?.showLoadingBar()
        val fields = mapOf("pool_id" to poolId)

        val disposable = Server.getInstance().getPoolDetails(UserAuth.getAuthToken(screen.context), fields)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response ->
                    screen?.hideLoadingBar()
                    // Drops stale responses. If pool 3 and then pool 5 are picked, a late reply
                    // for 3 arrives while selectedPool is 5 and is ignored, though the loading bar
                    // has already been hidden.
                    if (selectedPool?.poolId != poolId) return@subscribe
                    if (response.success) {
                        val providerList = response.providerList
                        // Nothing is filtered while providerList is still null. The flags are set
                        // on the existing item objects, and only the outer list is new.
                        this.providerList?.let { current ->
                            this.providerList = ArrayList(current.map {
                                // An item stays visible only if the pool's own provider list has
                                // the same providerId.
                                it.isVisible = providerList.any { poolProvider -> poolProvider.providerId == it.providerId }
                                it
                            })
                        }
                        screen.setListItems(this.providerList)
                    } else {
                        ViewUtil.showMessageDialog(screen?.context, response.message, DialogInterface.OnClickListener { _, _ -> })
                    }
                }, { error ->
                    screen?.hideLoadingBar()
                    error.printStackTrace()
                })
        compositeDisposable.add(disposable)
    }

    private fun clearPoolSelection() {
        selectedPool = null
        providerList?.let { current ->
            providerList = ArrayList(current.map {
                it.isVisible = true
                it
            })
        }
        screen.setListItems(providerList)
    }

    fun setPoolSelection(index: Int) {
        // A null poolList leaves selectedPool null, so nothing happens. The index has to lie
        // within poolList.
        selectedPool = poolList?.get(index)
        selectedPool?.let {
            if (it.poolId == -1) {
                clearPoolSelection()
            } else {
                getPoolDetails(it.poolId)
            }
        }
    }

    fun getSelectedCount(): Int {
        // Returns 0 before providers have loaded.
        return providerList?.count { it.isSelected } ?: 0
    }

    fun clearSelection() {
        providerList?.forEach {
            it.isSelected = false
        }
        screen.setListItems(providerList)
    }

    internal fun bulkGeocodeCityName(items: ArrayList<ProviderDetailsListItem>?) {
        if (items.isNullOrEmpty())
            return
        // A BehaviorSubject replays its latest value to each new subscriber, so every per-item
        // observable below receives the one geocoder when it is subscribed.
        val geocodeSubject = BehaviorSubject.create<Geocoder>()
        geocodeSubject.onNext(geocoder)

        val geocoders  = ArrayList<Observable<ProviderDetailsListItem>>()
        for (item in items) {
            geocoders.add(geocodeSubject
                    .subscribeOn(Schedulers.newThread())
                    .map {
                        try {
                            // At most one address is asked for, and a missing address or locality
                            // leaves city empty.
                            val addresses = it.getFromLocation(item.latitude, item.longitude, 1)
                            val address = addresses?.firstOrNull()
                            item.city = address?.locality ?: ""
                        } catch (e: IOException) {
                            // Any geocoding error, whether this wrapped IOException or one thrown
                            // by the call, reaches the printStackTrace handler. Because the
                            // streams are merged, it ends the whole merged stream, and items that
                            // have not resolved get no update.
                            throw RuntimeException(e)
                        }
                        item
                    }
                    .observeOn(AndroidSchedulers.mainThread()))
        }

        // flatMap subscribes to every item's observable, each on its own new thread, so results
        // reach the main thread in completion order rather than list order.
        val disposable = Observable.fromIterable(geocoders)
                .flatMap { it }
                .subscribe(
                        {
                            screen?.geocodingReadyFor(it)
                        },
                        { it.printStackTrace() }
                )
        compositeDisposable.add(disposable)
    }

    fun getSelectedIds(): ArrayList<Int>? {
        // Returns null rather than an empty list when providers have not loaded.
        val providerList = providerList ?: return null

        return ArrayList(providerList.filter { it.isSelected }.map { it.providerId })
    }
}
