/*
 * Filters, sorts and summarises job search results for a filter screen attached through addView
 * and detached through removeView. getQualifiedIds reads the job search filter config and loads
 * the user's qualification ids from the server; both are kept in fields and used later when
 * only-qualified filtering is requested. returnFilteredList and filterList start from the full
 * search list, or from copies with distances recounted to a chosen city through the Geocoder. They
 * then narrow the list step by step by radius, pay, order id, category, brand and qualification,
 * sort it, and push the result to the screen. Mapper methods derive the city, category and title
 * choices for the filters, and server calls run on the io scheduler, deliver on the main thread,
 * and are held in a CompositeDisposable.
 */
package com.velvotia.serveturelibrary.jobsearch.presenter

import android.content.Context
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.util.Log

import com.google.android.gms.maps.model.LatLng
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import com.velvotia.serveturelibrary.jobsearch.base.BasePresenter
import com.velvotia.serveturelibrary.jobsearch.model.BaseJobSearchItem
import com.velvotia.serveturelibrary.jobsearch.model.ExternalJob
import com.velvotia.serveturelibrary.jobsearch.model.GetMappedERecruitParam
import com.velvotia.serveturelibrary.jobsearch.model.JobSearchConfig
import com.velvotia.serveturelibrary.jobsearch.model.JobSearchConfigDataContent
import com.velvotia.serveturelibrary.jobsearch.model.bullhorn.BHCategory
import com.velvotia.serveturelibrary.jobsearch.model.bullhorn.BHExternalJob
import com.velvotia.serveturelibrary.jobsearch.model.rgs.RGSExternalJob
import com.velvotia.serveturelibrary.jobsearch.screen.FilterScreen
import com.velvotia.serveturelibrary.model.City
import com.velvotia.serveturelibrary.server.Server
import com.velvotia.serveturelibrary.util.AppConfig
import com.velvotia.serveturelibrary.util.AppName
import com.velvotia.serveturelibrary.util.Config
import com.velvotia.serveturelibrary.util.UserAuth

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.io.IOException

class FilterPresenter(val geocoder: Geocoder?, val context: Context) : BasePresenter<FilterScreen> {

    /**
     * Null between removeView and addView, so every screen call below goes through a safe call and
     * is skipped while no screen is attached.
     */
    private var screen: FilterScreen? = null
    /**
     * Null means no qualification restriction is known, and the only-qualified filter then keeps
     * every job.
     */
    private var qualifiedIds: Array<String>? = null
    /**
     * Holds the profile and mapping requests so removeView can drop them before their callbacks
     * reach a detached screen.
     */
    private val disposables = CompositeDisposable()
    /**
     * Set only by getQualifiedIds, so it stays null until that has run. It supplies both the
     * profile attribute to match and the job field that the only-qualified filter reads.
     */
    private var jobSearchFilterConfig: JobSearchConfig? = null

    override fun addView(view: FilterScreen) {
        screen = view
    }

    override fun removeView() {
        // clear disposes the pending requests but leaves the container usable, so a later addView
        // can start new ones.
        disposables.clear()
        screen = null
    }

    fun getQualifiedIds(qualifiedIds: Array<String>?, onSuccess: (Array<String>) -> Unit) {
        // The config is parsed again on every call. A missing entry or an empty filters list
        // leaves jobSearchFilterConfig null, which makes both branches below match nothing.
        val jobSearchConfigDataContent = Gson().fromJson(
            Config.getInstance().defaultInitialDataResponse
                .getGeneralName("job_search_config")?.data_content,
            JobSearchConfigDataContent::class.java
        )
        jobSearchFilterConfig = jobSearchConfigDataContent?.filters?.firstOrNull()

        // Ids passed in are stored as they are, and onSuccess is not called in that case. Only the
        // server path below reports back.
        qualifiedIds?.run { this@FilterPresenter.qualifiedIds = this}
            ?: run {
                // Without a login nothing is fetched, onSuccess never fires and the stored ids
                // keep their previous value.
                if (!UserAuth.isLoggedIn(context)) return

                val token = UserAuth.getAuthToken(context)
                Server.getInstance().getProfileInfoRx(token, mapOf())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ response ->
                        val localProfileInfo = response.body()?.profileInfo
                            ?.firstOrNull { it.name == jobSearchFilterConfig?.attribute }
                        if (localProfileInfo != null) {
                            when {
                                // With the ext-code mode the chosen options' ext_code values are
                                // themselves the qualification ids. Nothing else is requested.
                                jobSearchFilterConfig?.isExtCode() == true -> {
                                    val qualifications =
                                        localProfileInfo.choiceList
                                            .map { e -> e.ext_code }
                                    setQualifiedIds(qualifications)
                                    onSuccess(this.qualifiedIds ?: emptyArray())
                                }
                                // With the lookup mode the chosen option ids are sent to the
                                // server together with map_action, and the values of the returned
                                // map_result become the qualification ids.
                                jobSearchFilterConfig?.isLookUp() == true -> {
                                    val getMappedERecruitParam =
                                        GetMappedERecruitParam(
                                            jobSearchFilterConfig?.attribute.orEmpty(),
                                            localProfileInfo.choiceList
                                                .map { e -> e.id },
                                            jobSearchFilterConfig?.map_action.orEmpty()
                                        )
                                    Server.getInstance().getMappedERecruitList(token, getMappedERecruitParam)
                                        .subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe({ r ->
                                            r.body()?.map_result?.values?.run {
                                                setQualifiedIds(this)
                                                onSuccess(this@FilterPresenter.qualifiedIds ?: emptyArray())
                                            }
                                        }, { FirebaseCrashlytics.getInstance().recordException(it) }).run { disposables.add(this) }
                                }
                            }
                        }
                    }, { FirebaseCrashlytics.getInstance().recordException(it) }).run { disposables.add(this) }
            }
    }

    /**
     * A job without a municipality becomes a null entry. distinctBy keeps one null, and sortedBy
     * puts it first, so for Oslo, null, Bergen, Oslo the result is null, Bergen, Oslo. Region and
     * postal code come from the first job seen for each name.
     */
    fun mapCities(externalJobs: ArrayList<BaseJobSearchItem>): ArrayList<City?> {
        return ArrayList(externalJobs.map { externalJob: BaseJobSearchItem ->
            externalJob.municipality?.let { municipality ->
                City(
                    municipality,
                    externalJob.region,
                    externalJob.postalCode
                )
            }
        }
            .distinctBy { it?.name }
            .sortedBy { it?.name })
    }

    /**
     * Merges the categories of all jobs and keeps the first category seen for each name, in job
     * order. Jobs with null Categories add nothing.
     */
    fun mapCategories(externalJobs: ArrayList<BaseJobSearchItem>) =
        ArrayList(externalJobs
            .flatMap { it.Categories.orEmpty() }
            .distinctBy { it.name })

    /**
     * Builds categories from the custom text of the BullHorn jobs, one per distinct text.
     */
    fun loadJobCategoriesByCustomText(externalJobs: ArrayList<BaseJobSearchItem>) =
            ArrayList(externalJobs
                    .mapIndexed { index, baseExternalJob ->
                        BHCategory(
                                index,
                                (baseExternalJob as BHExternalJob).customText.orEmpty(),
                                false)
                    }
                    .distinctBy { it.name })

    /**
     * Drops null titles and keeps the first occurrence of each title in list order.
     */
    fun mapTitles(externalJobs: ArrayList<BaseJobSearchItem>) =
        externalJobs.mapNotNull { it.jobTitle }.distinct()

    private fun orderAlphabetically(externalJobs: ArrayList<ExternalJob>): ArrayList<ExternalJob> {
        // sortedBy places jobs with a null title before all titled ones.
        return ArrayList(externalJobs.sortedBy(ExternalJob::jobTitle))
    }

    private fun orderByDefaultDistance(externalJobs: ArrayList<BaseJobSearchItem>): ArrayList<BaseJobSearchItem> {
        return ArrayList(externalJobs.sortedBy { it.distance })
    }

    /**
     * The limit of 30 is inclusive, so a distance of 30 is kept and 31 is dropped.
     */
    fun filterByDefaultRadius(list: ArrayList<BaseJobSearchItem>): ArrayList<BaseJobSearchItem> {
        // Distances are in miles, since countDistance converts. A job with a null distance is dropped.
        return ArrayList(list.filter { it.distance != null }.filter { it.distance!! <= 30 })
    }

    fun filterSearchResult(
        list: ArrayList<BaseJobSearchItem>,
        filterPay: Int?,
        filterCity: City?,
        filterClosest: Boolean?
    ): ArrayList<BaseJobSearchItem> {
        var filteredListCopy = list
        // Matches the municipality exactly against the city name, so spelling or case differences
        // exclude a job.
        filterCity?.let { city ->
            filteredListCopy = ArrayList(filteredListCopy.filter { it.municipality == city.name })
        }
        // Sorted closest first whenever the flag is set, jobs with zero distance go last
        filterClosest?.let {
            // Orders jobs with a null distance first, then positive distances ascending, then zero
            // distances. For example 0, 5, null, 2 becomes null, 2, 5, 0.
            filteredListCopy = ArrayList(filteredListCopy.sortedWith(Comparator<BaseJobSearchItem> { first, second ->
                when {
                    first.distance == 0 && second.distance != 0 -> 1
                    first.distance != 0 && second.distance == 0 -> -1
                    else -> compareValues(first.distance, second.distance)
                }
            }))
        }
        return filteredListCopy
    }

    fun returnFilteredList(
        filterPay: Int?,
        filterCity: City?,
        filterRadius: Int?,
        filterClosest: Boolean?,
        filterShowRemote: Boolean?,
        filterCategory: BHCategory?,
        searchList: ArrayList<BaseJobSearchItem>,
        recountedList: ArrayList<BaseJobSearchItem>,
        selectedCity: City?,
        eRecruitId: Int?,
        filterOnlyQualified: Boolean?
    ): ArrayList<BaseJobSearchItem> {
        // Always builds a new list, so the caller's searchList and recountedList are never
        // reordered or filtered in place.
        var filteredListCopy = ArrayList<BaseJobSearchItem>()
        if (filterCity != null) {
            // When the filter city is the one already chosen, the recounted list already holds
            // distances measured from that city, so the geocoder lookup is skipped.
            if (filterCity.name == selectedCity?.name) {
                filteredListCopy.addAll(recountedList)
            } else {
                filteredListCopy.addAll(searchListWithSelectedCityDistance(filterCity, searchList, recountedList))
            }
        } else {
            filteredListCopy.addAll(searchList)
        }


        if (AppConfig.getAppName(Config.getInstance().appId) != AppName.hiredynamics) {
            if (filterPay != null) {
                filteredListCopy = ArrayList(filteredListCopy.filter{
                        // A job with a null pay rate passes this step. Otherwise it needs a rate
                        // at or above filterPay, or a rate of exactly 0.0; with filterPay 15,
                        // rates of 20 and 0.0 pass and 14.5 fails.
                        payment -> payment.payRate?.let {
                    it >= filterPay || it == 0.0
                } ?: true
                })
            }
        }

        if (filterRadius != null) {
            // With remote jobs shown, the list is reset to the full searchList, which discards the
            // city choice and pay step applied above. Otherwise jobs with a null distance are
            // dropped.
            if (filterShowRemote == true) {
                filteredListCopy.clear()
                filteredListCopy.addAll(searchList)
            } else {
                filteredListCopy =
                        ArrayList(filteredListCopy.filter { it.distance != null }.filter { it.distance!! <= filterRadius })
            }
        }

        // Filter by order id
        eRecruitId?.let { eDriveId ->
            filteredListCopy = ArrayList(filteredListCopy.filter {
                it.orderId != null
            }.filter {
                // A substring match on the decimal form of the order id, so an eRecruitId of 12
                // keeps order ids 4123 and 120.
                it.orderId!!.toString().contains(eDriveId.toString(), ignoreCase = true)
            })
        }

        // Minimum pay filter (not applied for HireDynamics)
        if (AppConfig.getAppName(Config.getInstance().appId) != AppName.hiredynamics) {
            if (filterPay != null) {
                // Here a null pay rate is dropped, while the same rules as above hold for the
                // rest: at or above filterPay, or exactly 0.0.
                filteredListCopy = ArrayList(filteredListCopy.filter { it.payRate != null }.filter {
                    it.payRate!! >= filterPay || it.payRate == 0.0
                })
            }
        }

        // Filter by order id
        eRecruitId?.let { eDriveId ->
            filteredListCopy = ArrayList(filteredListCopy.filter {
                it.orderId != null
            }.filter {
                it.orderId!!.toString().contains(eDriveId.toString(), ignoreCase = true)
            })
        }

        // filter by category

        if (filterCategory != null) {

            val resultList = ArrayList<BaseJobSearchItem>()

            // Jobs whose Categories is null are never collected here, so they survive the category
            // filter. Jobs with a list that lacks the selected id are removed.
            filteredListCopy.forEach{ childComponent ->
                val parentComponentCategories = childComponent.Categories

                if (parentComponentCategories != null) {
                    val filteredCategoryList = parentComponentCategories.find {
                        it.id == filterCategory.id
                    }

                    if(filteredCategoryList == null){
                        resultList.add(childComponent)
                    }
                }
            }

            // removeAll compares by equality, so any job equal to a collected one is removed as
            // well.
            filteredListCopy.removeAll(resultList)
        }

        if (filterClosest != null) {
            if (filterClosest) {
                // Closest first, jobs with zero distance go last
                filteredListCopy = ArrayList(filteredListCopy.sortedWith(Comparator<BaseJobSearchItem> { first, second ->
                    when {
                        first.distance == 0 && second.distance != 0 -> 1
                        first.distance != 0 && second.distance == 0 -> -1
                        else -> compareValues(first.distance, second.distance)
                    }
                }))
            } else {
                // With the flag set to false, the list is sorted by title instead, with null
                // titles first.
                filteredListCopy = ArrayList(filteredListCopy.sortedWith(compareBy(BaseJobSearchItem::jobTitle)))
            }
        }

        // The brand step runs only when the config returns a non-empty brand code list.
        Config.getInstance().getBrandCode(context)?.let {
            if (it.isNotEmpty())
                filteredListCopy = getListFilteredByEntityIdAndBrandId(it, filteredListCopy)
        }

        if (filterOnlyQualified == true) {
            filteredListCopy =
                ArrayList(filteredListCopy.filter {
                    // A job that is not an RGSExternalJob, or has no value for the configured
                    // search field, is looked up as an empty string and is kept only if the stored
                    // ids contain it.
                    val externalJob = it as? RGSExternalJob
                    val fieldValue =
                        externalJob?.extraFieldsForFilters?.get(jobSearchFilterConfig?.search_field)
                    Log.d("ASD", "$qualifiedIds - $fieldValue - ${qualifiedIds?.contains(fieldValue.orEmpty())}")
                    // Depends on getQualifiedIds having run earlier, since both the field name and
                    // the ids come from fields set there.
                    qualifiedIds?.contains(fieldValue.orEmpty()) ?: true
                })
        }

        // The screen is updated and the same list is also returned to the caller.
        screen?.changeFilteredList(filteredListCopy)

        return filteredListCopy
    }

    /**
     * Keeps jobs whose brandCode is in the list, in their original order. A job with a null brand
     * code is kept only if the list itself contains null.
     */
    private fun getListFilteredByEntityIdAndBrandId(
        brandCodes: ArrayList<String>,
        filteredListCopy: ArrayList<BaseJobSearchItem>
    ): ArrayList<BaseJobSearchItem> {

        val jobListResult = arrayListOf<BaseJobSearchItem>()

        filteredListCopy.forEach { job ->

            if (brandCodes.contains(job.brandCode)) {
                jobListResult.add(job)
            }
        }

        return jobListResult
    }


    // Copies every job with its distance recounted to the chosen city and also adds the copies to the recounted list
    private fun searchListWithSelectedCityDistance(
        minCity: City,
        filteredList: ArrayList<BaseJobSearchItem>,
        recountedList: ArrayList<BaseJobSearchItem>
    ): ArrayList<BaseJobSearchItem> {
        val cityJobs = arrayListOf<BaseJobSearchItem>()
        // The screen's recounted list is cleared before the new copies are appended to the
        // recountedList passed in.
        screen?.clearRecountedList()
        val coordinates = updateCityWithCoordinates(minCity)
        for (childComponent in filteredList) {
            // Works on copies so that distances in the original search list stay measured from
            // their first origin.
            var tempExternalJob = childComponent.copy()
            // A job without coordinates gets a null distance, and later radius steps then drop it.
            tempExternalJob.setDistance(
                countDistance(childComponent.latLong,
                        LatLng(coordinates.latitude, coordinates.longitude)))

            recountedList.add(tempExternalJob)
            cityJobs.add(tempExternalJob)
        }
        return cityJobs
    }

    fun countDistance(jobCoordinates: LatLng?, fromCoordinates: LatLng): Int? {
        if (jobCoordinates != null) {
            // The Location objects only carry coordinates for distanceTo, which returns meters.
            val jobLocation = Location("")
            jobLocation.latitude = jobCoordinates.latitude
            jobLocation.longitude = jobCoordinates.longitude
            val chosenLocation = Location("")
            chosenLocation.latitude = fromCoordinates.latitude
            chosenLocation.longitude = fromCoordinates.longitude
            // Meters to miles
            return (jobLocation.distanceTo(chosenLocation) * 0.000621371).toInt()
        }
        return null
    }

    private fun updateCityWithCoordinates(minCity: City): City {
        try {
            // Queries a text such as name, region and postal code joined by commas, skipping null
            // parts, and asks for a single result.
            val locationAddress: List<Address>? =
                geocoder?.getFromLocationName(listOfNotNull(minCity.name, minCity.region, minCity.postalCode).joinToString(", "), 1)
            // The city object is changed in place. With no geocoder, no match or an IOException,
            // it comes back with whatever coordinates it already had.
            if (!locationAddress.isNullOrEmpty()) {
                minCity.latitude = locationAddress[0].latitude
                minCity.longitude = locationAddress[0].longitude

                return minCity
            }
        } catch (e: IOException) {
            FirebaseCrashlytics.getInstance().recordException(e)
        }
        return minCity
    }

    private fun setQualifiedIds(keys: Collection<String>) {
        qualifiedIds = keys.toTypedArray()
    }

    /**
     * Runs the same steps as returnFilteredList without the remote option or the first pay and
     * order id pass, and returns nothing. The result reaches the screen through two calls.
     */
    fun filterList(
        filterPay: Int?,
        filterCity: City?,
        filterRadius: Int?,
        filterClosest: Boolean?,
        filterCategory: BHCategory?,
        searchList: ArrayList<BaseJobSearchItem>,
        recountedList: ArrayList<BaseJobSearchItem>,
        selectedCity: City?,
        eRecruitId: Int?,
        filterOnlyQualified: Boolean?
    ) {
        var filteredListCopy = ArrayList<BaseJobSearchItem>()
        if (filterCity != null) {
            // As in returnFilteredList, the recounted list is reused when the filter city is the
            // city already chosen.
            if (filterCity.name == selectedCity?.name) {
                filteredListCopy.addAll(recountedList)
            } else {
                filteredListCopy.addAll(searchListWithSelectedCityDistance(filterCity, searchList, recountedList))
            }
        } else {
            filteredListCopy.addAll(searchList)
        }

        if (filterRadius != null) {
            filteredListCopy =
                ArrayList(filteredListCopy.filter { it.distance != null }.filter { it.distance!! <= filterRadius })
        }

        // Minimum pay filter (not applied for HireDynamics)
        if (AppConfig.getAppName(Config.getInstance().appId) != AppName.hiredynamics) {
            if (filterPay != null) {
                filteredListCopy = ArrayList(filteredListCopy.filter { it.payRate != null }.filter {
                    it.payRate!! >= filterPay || it.payRate == 0.0
                })
            }
        }

        // Filter by order id
        eRecruitId?.let { eDriveId ->
            filteredListCopy = ArrayList(filteredListCopy.filter {
                it.orderId != null
            }.filter {
                it.orderId!!.toString().contains(eDriveId.toString(), ignoreCase = true)
            })
        }

        // filter by category
        if (filterCategory != null) {

            val resultList = ArrayList<BaseJobSearchItem>()

            filteredListCopy.forEach{ childComponent ->
                val parentComponentCategories = childComponent.Categories

                if (parentComponentCategories != null) {
                    val filteredCategoryList = parentComponentCategories.find {

                        // For the gospindle app categories are matched by name, and for every
                        // other app by id.
                        if (AppConfig.getAppName(Config.getInstance().appId) == AppName.gospindle) {
                            it.name == filterCategory.name
                        } else {
                            it.id == filterCategory.id
                        }
                    }

                    if(filteredCategoryList == null){
                        resultList.add(childComponent)
                    }
                }
            }

            filteredListCopy.removeAll(resultList)
        }

        if (filterClosest != null) {
            if (filterClosest) {
                // Closest first, jobs with zero distance go last
                filteredListCopy = ArrayList(filteredListCopy.sortedWith(Comparator<BaseJobSearchItem> { first, second ->
                    when {
                        first.distance == 0 && second.distance != 0 -> 1
                        first.distance != 0 && second.distance == 0 -> -1
                        else -> compareValues(first.distance, second.distance)
                    }
                }))
            } else {
                filteredListCopy = ArrayList(filteredListCopy.sortedWith(compareBy(BaseJobSearchItem::jobTitle)))
            }
        }

        // Here qualification is applied before the brand step. In returnFilteredList the brand
        // step comes first, but both are plain filters, so the result is the same.
        if (filterOnlyQualified == true) {
                filteredListCopy =
                    ArrayList(filteredListCopy.filter {
                        val externalJob = it as? RGSExternalJob
                        val fieldValue =
                            externalJob?.extraFieldsForFilters?.get(jobSearchFilterConfig?.search_field)
                        qualifiedIds?.contains(fieldValue.orEmpty()) ?: true
                    })
        }

        Config.getInstance().getBrandCode(context)?.let {
            if (it.isNotEmpty())
                filteredListCopy = getListFilteredByEntityIdAndBrandId(it, filteredListCopy)
        }

        screen?.changeFilteredList(filteredListCopy)
        // The false argument is passed to the screen as it stands, after changeFilteredList has
        // received the same list.
        this.screen?.filterList(filteredListCopy, false)
    }

    fun orderByClosest(isChecked: Boolean, searchList: ArrayList<BaseJobSearchItem>) {
        val filteredListCopy =
            if (isChecked) {
                // When checked, the list is sorted by ascending distance. Otherwise it is sorted
                // by title, and either way the result goes to changeListByClosest, not
                // changeFilteredList.
                ArrayList(searchList.sortedWith(nullsLast(compareBy(BaseJobSearchItem::distance))))
            } else {
                ArrayList(searchList.sortedWith(compareBy(BaseJobSearchItem::jobTitle)))
            }
        screen?.changeListByClosest(filteredListCopy)
    }
}
