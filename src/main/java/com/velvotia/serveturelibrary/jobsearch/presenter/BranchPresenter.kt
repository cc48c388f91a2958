/*
 * Fetches branches near a position or for a postal code from the RGS network interface, keeps only
 * those whose brand code matches the application's brand codes, and passes them with their map
 * points to the attached screen. addView must run first, because it binds the screen and creates
 * the disposable container and geocoder that later calls use. Requests run on the io scheduler and
 * report on the main thread. Each subscription joins one shared container, so removeView can
 * cancel pending ones. setCurrentLocation, setPostalCode and geocodeCurrentLocation fill the state
 * that the coordinate lookup chooses from.
 */
package com.velvotia.serveturelibrary.jobsearch.presenter

import android.content.Context
import android.location.Geocoder
import android.location.Location
import com.google.android.gms.maps.model.LatLng
import com.velvotia.serveturelibrary.jobsearch.base.BasePresenter
import com.velvotia.serveturelibrary.jobsearch.model.BranchLocation
import com.velvotia.serveturelibrary.jobsearch.model.rgs.RGSBranch
import com.velvotia.serveturelibrary.jobsearch.screen.BranchScreen
import com.velvotia.serveturelibrary.jobsearch.server.rgs.RGSServer
import com.velvotia.serveturelibrary.util.Config
import com.velvotia.serveturelibrary.util.DataManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.io.IOException
import java.util.Locale

class BranchPresenter(var context: Context) : BasePresenter<BranchScreen> {

    private var screen: BranchScreen? = null
    private var currentLocation: Location? = null
    private var geocoder: Geocoder? = null
    /**
     * A new one is created in each addView. removeView clears it, which disposes in-flight
     * requests so their callbacks no longer reach the screen.
     */
    private var subscription: CompositeDisposable? = null
    private var postalCode: String = ""
    /**
     * Holds the map points from the latest successful load and is null until one happens.
     */
    var currentLocationList: ArrayList<BranchLocation>? = null

    override fun addView(view: BranchScreen) {
        this.screen = view
        this.subscription = CompositeDisposable()
        this.geocoder = Geocoder(context, Locale.getDefault())
    }

    override fun removeView() {
        this.screen = null
        this.subscription?.clear()
    }

    /**
     * Sources are tried in order: the explicit location, then the stored current location, then
     * the stored postal code, where an empty one means none set. With none of these, the screen
     * asks for a zip code.
     */
    fun getBranchesByCoordinates(radius : Int, location: Location? = null ) {
        val finalLocation = location ?: currentLocation
        if (finalLocation != null) {
            screen?.showLoading()
            // The token is read from DataManager under the RGSToken key on every call.
            val subscription = RGSServer.RGSNetworkInterface?.getBranchesCoordinates(
                DataManager.stringValueWithKey("RGSToken"), radius,
                finalLocation.latitude, finalLocation.longitude
            )?.subscribeOn(Schedulers.io())
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe({ response ->
                    if (response.isSuccessful) {
                        response.body()?.let { loadBranches(it) }
                    } else {
                        screen?.showMessage(response.message())
                    }
                    // Runs for both successful and error HTTP statuses. Thrown failures such as
                    // network errors reach the error consumer instead, which also hides loading.
                    screen?.hideLoading()

                }, { e ->
                    screen?.hideLoading()
                    e.printStackTrace()
                })
            // The local val shadows the field, so this adds the request to the presenter-level
            // container that removeView clears.
            subscription?.let { this.subscription?.add(it) }
        } else if (postalCode.isNotEmpty()) {
            getBranchesByPostalCode( radius )
        } else {
            screen?.showZipCodeDialog()
        }
    }

    fun getBranchesByPostalCode(radius: Int) {
        screen?.showLoading()
        val subscription = RGSServer.RGSNetworkInterface?.getBranchesPostalCode(DataManager.stringValueWithKey("RGSToken"), radius,postalCode)
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe({ response ->
                if (response.isSuccessful) {

                    response.body()?.let { loadBranches(it) }
                } else {
                    screen?.showMessage(response.message())
                }
                screen?.hideLoading()

            }, { e ->
                screen?.hideLoading()
                e.printStackTrace()
            })
        subscription?.let { this.subscription?.add(it) }
    }

    private fun loadBranches(branchList : ArrayList<RGSBranch> ){
        // filter branches on brand_code
        val brandCodes = Config.getInstance().getApplicationBrandCode(context)
        // A branch is kept when indexOf finds its brandCode among the application's brand codes.
        // For example, with codes A and B, a branch with A stays and one with C is dropped.
        val filteredList = branchList.filter { (brandCodes.indexOf(it.brandCode) != -1) }
        // get ready to load map
        var locations = ArrayList<BranchLocation>()
        // A branch without latitude or longitude stays in the list passed to the screen but gets
        // no map point. The two lists given to loadBranchList can therefore differ in length.
        for(branch in filteredList){
            val lat = branch.location?.lat
            val long = branch.location?.long
            if(lat != null && long != null) {
                val location = BranchLocation(LatLng(lat,long),branch)
                locations.add(location)
            }

        }
        currentLocationList = locations
        // filter returns a read-only List, so it is copied into the ArrayList the screen expects.
        screen?.loadBranchList(ArrayList(filteredList), locations)
    }

    fun setCurrentLocation(location: Location?) {
        currentLocation = location
    }

    fun setPostalCode(postalCode: String) {
        this.postalCode = postalCode
    }

    @Throws(IOException::class)
    fun geocodeCurrentLocation(postalCode: String) {
        // Asks for at most one match. An IOException from the geocoder propagates to the caller.
        // Before addView the geocoder is null and nothing changes.
        val addresses = geocoder?.getFromLocationName(postalCode, 1)
        if (addresses != null && !addresses.isEmpty()) {
            val newLocation = Location("")
            newLocation.latitude = addresses[0].latitude
            newLocation.longitude = addresses[0].longitude
            // This only stores state, and a later getBranchesByCoordinates call fetches with it.
            // If no address matches, the previous location is kept.
            setCurrentLocation(newLocation)
        }
    }
}
