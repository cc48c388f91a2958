/*
 * Sets a distance in miles and a region on each job search item, keeps only the items with allowed
 * brand codes, and fetches an RGS bearer token. getListWithDistance changes the items in place and
 * then filters that same list, so the returned items carry the new values. initRGSJobSearch runs
 * asynchronously and saves the token through DataManager instead of returning it.
 */
package com.velvotia.serveturelibrary.jobsearch.presenter

import android.content.Context
import android.location.Location

import com.velvotia.serveturelibrary.jobsearch.model.BaseJobSearchItem
import com.velvotia.serveturelibrary.jobsearch.model.rgs.RGSExternalJob
import com.velvotia.serveturelibrary.jobsearch.server.rgs.RGSServer
import com.velvotia.serveturelibrary.util.DataManager

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class RGSPresenter (val context: Context){

    fun getListWithDistance(fromCoordinates: Location?, currentRegion:String, searchList: ArrayList<BaseJobSearchItem>, brandCodes:ArrayList<String>): ArrayList<BaseJobSearchItem> {
        val listWithDistance = ArrayList<BaseJobSearchItem>()

        for (item in searchList) {
            val latLng = (item as BaseJobSearchItem).latLong ?: continue

            val latLong = Location("")
            latLong.latitude = latLng.latitude
            latLong.longitude = latLng.longitude

            // With a null fromCoordinates this stays at latitude 0, longitude 0, and distances are
            // measured from that point.
            var currentLocation = Location("")

            fromCoordinates?.let {
                currentLocation.latitude = fromCoordinates.latitude
                currentLocation.longitude = fromCoordinates.longitude
            }

            // The toInt below truncates: 1600 m is 0.994 miles and stores 0, while 3300 m is 2.05
            // miles and stores 2.
            val distanceInMeters = latLong.distanceTo(currentLocation)
            // Meters to miles
            val distance = (distanceInMeters*0.000621371).toInt()

            item.setDistance(distance)
            item.setRegion(currentRegion)

            // An RGSExternalJob replaces currentRegion with its state or province name, which may
            // be null.
            val externalJob = item as? RGSExternalJob
            if (externalJob != null) {
                item.setRegion(externalJob.stateProvince?.name)
            }

            listWithDistance.add(item)
        }

        return getListFilteredByEntityIdAndBrandId(brandCodes, searchList)
    }

    /**
     * Keeps the input order, and an empty brandCodes gives an empty list.
     */
    private fun getListFilteredByEntityIdAndBrandId(
        brandCodes: ArrayList<String>,
        searchList: ArrayList<BaseJobSearchItem>
    ): ArrayList<BaseJobSearchItem> {
        val listFilteredByBrandId = ArrayList<BaseJobSearchItem>()

        for (externalJob in searchList.iterator()) {
            if (brandCodes.contains(externalJob.brandCode)) {
                listFilteredByBrandId.add(externalJob)
            }
        }

        return listFilteredByBrandId
    }

    fun initRGSJobSearch() {
        val map = HashMap<String, String?>()
        map["username"] = RGSServer.RGSUsername
        map["password"] = RGSServer.RGSPassword

        // Authenticates on the io scheduler and handles the reply on the Android main thread, and
        // a null RGSNetworkInterface skips the call entirely.
        RGSServer.RGSNetworkInterface?.authenticate(map)
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe ({ response ->
                if (response.isSuccessful) {
                    // Only a non-null token is saved, as "Bearer <token>" under "RGSToken", and
                    // otherwise the stored value is left as it was.
                    if (response.body() != null && response.body()!!.token != null) {
                        DataManager.putStringValueWithKey(
                            "RGSToken",
                            "Bearer ${response.body()!!.token!!}"
                        )
                    }
                }
            }) {
                // Failures are only printed, so callers get no signal that authentication failed.
                it.printStackTrace()
            }
    }
}
