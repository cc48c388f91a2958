/*
 * Drives a job-search screen: it picks one of three job back ends from the configured app name,
 * fetches jobs with RxJava and hands the results to the attached JobSearchScreen. Results from
 * getTWJobs and getBHJobs are not shown directly. They go into geocodingProcessor, whose
 * subscriber geocodes each job on an IO thread, caches its coordinates, appends it to searchList
 * and streams list items and map markers to the screen in batches. RGS results are filtered and
 * run through RGSPresenter in a map stage, then delivered in one go. Filtering is delegated to
 * FilterPresenter, which calls back through the FilterScreen methods, and login goes through
 * LoginManager, which calls back through LoginManagerScreen. addView must run first, because it
 * creates the geocoder, the helper presenters and the CompositeDisposable that every request is
 * added to.
 */
package com.velvotia.serveturelibrary.jobsearch.presenter

import android.app.Application
import android.content.Context
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.os.Handler
import android.util.Log

import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.velvotia.serveturelibrary.R
import com.velvotia.serveturelibrary.jobsearch.base.BasePresenter
import com.velvotia.serveturelibrary.jobsearch.model.BaseJobSearchItem
import com.velvotia.serveturelibrary.jobsearch.model.ExternalJobLocation
import com.velvotia.serveturelibrary.jobsearch.model.ExternalJobSearchHistory
import com.velvotia.serveturelibrary.jobsearch.model.UpdateJobSearchListEvent
import com.velvotia.serveturelibrary.jobsearch.model.bullhorn.BHCategory
import com.velvotia.serveturelibrary.jobsearch.model.rgs.RGSResult
import com.velvotia.serveturelibrary.jobsearch.model.rgs.RGSSort
import com.velvotia.serveturelibrary.jobsearch.screen.FilterScreen
import com.velvotia.serveturelibrary.jobsearch.screen.JobSearchScreen
import com.velvotia.serveturelibrary.jobsearch.screen.LoginManagerScreen
import com.velvotia.serveturelibrary.jobsearch.server.bullhorn.BullhornServer
import com.velvotia.serveturelibrary.jobsearch.server.rgs.RGSServer
import com.velvotia.serveturelibrary.jobsearch.server.tempworks.TempWorksServer
import com.velvotia.serveturelibrary.model.City
import com.velvotia.serveturelibrary.model.ListChoice
import com.velvotia.serveturelibrary.model.StratusLocation
import com.velvotia.serveturelibrary.util.AppConfig
import com.velvotia.serveturelibrary.util.AppName
import com.velvotia.serveturelibrary.util.Config
import com.velvotia.serveturelibrary.util.DataManager
import com.velvotia.serveturelibrary.util.LanguageManager
import com.velvotia.serveturelibrary.util.UserAuth
import com.velvotia.serveturelibrary.util.getFromLocationAsync

import io.intercom.android.sdk.Intercom
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.processors.PublishProcessor
import io.reactivex.schedulers.Schedulers

import java.util.Locale

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

/**
 * Acts as the presenter for JobSearchScreen and also as the FilterScreen and LoginManagerScreen
 * that FilterPresenter and LoginManager report to. Most of those callbacks are forwarded to screen
 * or stored in the list fields below.
 */
class LoginSelectPresenter(private var context: Context, private var application: Application) : BasePresenter<JobSearchScreen>, FilterScreen, LoginManagerScreen {

    /**
     * Null while no view is attached. Every UI call goes through ?., so responses that arrive
     * after removeView are silently dropped.
     */
    internal var screen: JobSearchScreen? = null

    /**
     * Created in addView. Requests started before addView are never added to it, because add is
     * reached through ?. on a null value.
     */
    private var subscription: CompositeDisposable? = null
    /**
     * Reset to false on each successful TW or BH response that has data. No code shown here sets
     * it to true.
     */
    var cancel = false
    /**
     * Only cleared here, in clearLists. Nothing shown here sets it to true.
     */
    var allLoaded = false

    private var url:String? = null
    private var accountSID:String? = null
    private var authToken:String? = null

    private var loginManager : LoginManager? = null

    private var selectedCity: City? = null

    /**
     * The working list that filtering runs on. loadJobsLocations appends to it, an RGS response
     * replaces it, and clusterClick and showAllPois swap it.
     */
    var searchList = ArrayList<BaseJobSearchItem>()
    /**
     * Holds a reference to the searchList that was active before the first clusterClick, so that
     * showAllPois can restore it. The flag below keeps later cluster clicks from overwriting it.
     */
    var defaultSearchList: ArrayList<BaseJobSearchItem> = ArrayList()
    var alreadySavedDefaultList = false

    /**
     * Only reset to empty lists, by clearLists.
     */
    var sameState: List<BaseJobSearchItem> = listOf()
    var differentState: List<BaseJobSearchItem> = listOf()

    var filteredList = ArrayList<BaseJobSearchItem>()
    private var recountedList = ArrayList<BaseJobSearchItem>()
    /**
     * State code from the last successful reverse geocode. An empty string means unknown, and
     * getRGSJobsAfterGeocoding refuses to search in that case.
     */
    internal var currentRegion: String = ""
    private var currentStateName: String = ""
    /**
     * Despite its use as the "state" argument in getRGSJobs, this holds the postal code of the
     * last reverse-geocoded address.
     */
    internal var currentPostalCode: String? = null
    internal var currentCity: String? = null
    /**
     * Needed to compute distances for jobs that arrive with distance 0. setCurrentLocationByZip
     * sets it back to null, and then those jobs get no computed distance.
     */
    private var currentLocation: Location? = null

    private val BHPresenter = BHPresenter()

    private val commonPresenter = CommonPresenter(context)

    /**
     * A PublishProcessor, so events emitted before subscribeLoadList has subscribed are not
     * replayed; those job lists are never geocoded or shown.
     */
    internal val geocodingProcessor = PublishProcessor.create<UpdateJobSearchListEvent>()
    private var RGSPresenter: RGSPresenter? = null

    /**
     * Shared with FilterPresenter and used from the IO thread in loadJobsLocations. It stays null
     * until addView runs.
     */
    internal var geocoder: Geocoder? = null

    var filterPresenter: FilterPresenter? = null

    /**
     * The order matters: the geocoder must exist before FilterPresenter, which receives it. The
     * screen must be set before checkForIntercomIntegration and checkForApplyButtonUrl, which
     * report to it.
     */
    override fun addView(view: JobSearchScreen) {
        screen = view
        subscription = CompositeDisposable()

        val geocoder = Geocoder(context, Locale.getDefault())
        this.geocoder = geocoder
        filterPresenter = FilterPresenter(geocoder,context)
        filterPresenter?.addView(this)

        RGSPresenter = RGSPresenter(context)
        loginManager = LoginManager(this)

        checkForIntercomIntegration(application)
        checkForApplyButtonUrl()
    }

    /**
     * Returns 200 for the gospindle app name and 30 for any other app, for example when the app
     * name is hiredynamics.
     */
    fun getDefaultSearchRadius(): Int {
        val appNameEnum = AppConfig.getAppName(Config.getInstance().appId)
        return when(appNameEnum){
            AppName.gospindle -> 200
            else -> 30
        }
    }

    /**
     * The when has only an else branch, so this returns true for every app name.
     */
    fun isCategoryEnabled(): Boolean {
        return when(AppConfig.getAppName(Config.getInstance().appId)){
            else -> true
        }
    }

    /**
     * Returns 500 for gospindle and 70 otherwise. 70 is the same distance that
     * getRGSJobsAfterGeocoding always sends.
     */
    fun getMaxSearchRadius(): Int {
        val appNameEnum = AppConfig.getAppName(Config.getInstance().appId)
        return when(appNameEnum){
            AppName.gospindle -> 500
            else -> 70
        }
    }

    /**
     * CompositeDisposable.clear disposes every tracked request but leaves the container usable, so
     * later requests can still be added to it.
     */
    override fun removeView() {
        screen = null
        subscription?.clear()
    }

    /**
     * Returns the choice list of the "Position" attribute from the selected marketplace's initial
     * attributes. It returns null when the response is missing or unsuccessful, or when the
     * attribute is missing.
     */
    fun getInitialAttributes(): ArrayList<ListChoice>? {

        if (Config.getInstance().selectedMarketplaceInitialAttributesResponse != null &&
            Config.getInstance().selectedMarketplaceInitialAttributesResponse.success == true) {

            // singleOrNull yields null both when no attribute is named "Position" and when more
            // than one is, so duplicates also lead to null.
            val attribute = Config.getInstance().selectedMarketplaceInitialAttributesResponse.attrib_list?.singleOrNull {
                it.displayName == "Position"
            }
            if (attribute != null) return attribute.choiceList as ArrayList<ListChoice>?
        }
        return null
    }

    fun saveSearch(searchText: String){
        commonPresenter.saveSearch(searchText)
    }

    /**
     * The staffmark name is listed here as well, but getJobs sends staffmark to getRGSJobs, so the
     * two do not agree for that app.
     */
    fun isBH(): Boolean {
        return when(AppConfig.getAppName(Config.getInstance().appId)){
            AppName.pridestaffEdge,
            AppName.rphOnTheGo,
            AppName.staffmark,
            AppName.coregroup,
            AppName.jobPro,
            AppName.gospindle,
            AppName.gigworkx,
            AppName.archworks,
            AppName.oppengine -> true
            else -> false
        }
    }

    /**
     * Routes a search by app name. skip, take, sortBy, countryCode, distance and postalCode are
     * used only by the TW path. The BH path uses the text and filter arguments. The RGS path uses
     * only the text and coordinates, with eRecruit fixed at 0.
     */
    fun getJobs(skip: Int, take: Int, sortBy: Int, countryCode: Int, distance: Int?, textSearch: String?, latitude: Double?, longitude: Double?, postalCode: String?, withFilter: Boolean, filterPay: Int?, filterCity: City?, filterClosest: Boolean?, showRemoteJobs: Boolean?) {
        when(AppConfig.getAppName(Config.getInstance().appId)){
            AppName.hiredynamics -> getTWJobs(skip, take, sortBy, countryCode, distance, textSearch, latitude, longitude, postalCode, withFilter)
            AppName.pridestaffEdge,
            AppName.rphOnTheGo,
            AppName.coregroup,
            AppName.jobPro,
            AppName.gospindle,
            AppName.gigworkx,
            AppName.archworks,
            AppName.oppengine -> {
                // With a null text the BH path does nothing at all: no request is sent and no
                // loading indicator is shown.
                if (textSearch != null) {
                    getBHJobs(textSearch, withFilter, filterPay, filterCity, filterClosest, showRemoteJobs == true)
                }
            }
            // Any app name not matched above gets only a message, and no request is sent.
            AppName.staffmark -> getRGSJobs(0, textSearch, latitude, longitude)
            else -> screen?.showMessage("Please wait a second and try again.")
        }
    }

    /**
     * Fetches one page of jobs. On success it clears searchList and the clusters, then hands the
     * data to geocodingProcessor. The list on screen is filled later, by loadJobsLocations.
     */
    private fun getTWJobs(skip: Int, take: Int, sortBy: Int, countryCode: Int, distance: Int?, textSearch: String?, lat: Double?, lon: Double?, postalCode: String?, withFilter: Boolean) {
        val mTWNetworkInterface = TempWorksServer.`interface`
        // the postal code is only sent when no coordinates are given
        val latParameter = if(lat != null && lon != null)null else postalCode
        // The literal "All Jobs" is sent as an empty search text; any other value, including null,
        // is sent unchanged.
        val text = if(textSearch == "All Jobs") "" else textSearch
        screen?.showBottomSheetLoading()
        // The interface may be null, in which case no request is made. The loading sheet is still
        // shown, and nothing here hides it.
        val disposableHD = mTWNetworkInterface?.getJobs(skip, take, sortBy, countryCode, distance, text, lat, lon, latParameter)
                ?.run { subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({ response ->
                            if(response.isSuccessful) {
                                val response = response.body()
                                if (response != null){
                                    val data = response.data
                                    if(data != null) {
                                        cancel = false
                                        deleteSearchList()
                                        // When withFilter is true, the old list is still cleared
                                        // but the new data is neither geocoded nor turned into
                                        // cities, so nothing new reaches the screen from this
                                        // response.
                                        if(!withFilter){
                                            geocodingProcessor.onNext(UpdateJobSearchListEvent(data as ArrayList<BaseJobSearchItem>))
                                            screen?.loadCities(filterPresenter?.mapCities(data))
                                        }
                                    }
                                }
                            }else{
                                screen?.showMessage(response.message())
                            }
                            screen?.hideLoading()
                        }, {
                            it.printStackTrace()
                            screen?.hideLoading()
                            screen?.showMessage(LanguageManager.getInstance().getString(R.string.job_search_error))
                        })
                }
        // Tracked so that removeView disposes the request if the screen goes away while it is
        // still running.
        disposableHD?.let{subscription?.add(it) }
    }

    /**
     * Runs only when a non-empty BHRestUrl is stored. Otherwise nothing happens at all, with no
     * loading sheet and no message.
     */
    private fun getBHJobs(searchText: String, withFilter: Boolean, filterPay: Int?, filterCity: City?, filterClosest: Boolean?, remoteJobs: Boolean) {
        val url = DataManager.stringValueWithKey("BHRestUrl")
        if(url != null && url.isNotEmpty()){
            screen?.showBottomSheetLoading()
            screen?.setFooterItem(true)
            val bullHornRestNetworkInterface = BullhornServer.getBullHornRestNetworkInterface()
            val bhToken = DataManager.stringValueWithKey("BHToken")
            val search = BHPresenter.createFullQueryString(searchText,remoteJobs)
            val fields = BHPresenter.createFieldsString()
            val countString = DataManager.stringValueWithKey("BHToken")

            // Requests a single batch of up to 200 jobs starting at offset 0. There is no paging
            // on this path.
            val disposableHD = bullHornRestNetworkInterface
                    .getJobs(bhToken, search, fields, 0, 200 ,countString)
                    .run { subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe({ response ->
                                if (response.isSuccessful) {
                                    val data = response.body()?.data
                                    if (data != null) {
                                        cancel = false
                                        deleteSearchList()
                                        geocodingProcessor.onNext(UpdateJobSearchListEvent(data as ArrayList<BaseJobSearchItem>))
                                        // Applies the pay, city and closest filters that came with
                                        // the search. Radius, category and eRecruitId are left
                                        // null. It runs right after the event is queued for the IO
                                        // thread, against whatever searchList holds at that
                                        // moment.
                                        filterList(filterPay, filterCity, null, filterClosest, null, null)
                                    }
                                } else {
                                    screen?.showMessage(response.message())
                                }
                                screen?.hideLoading()
                            }, {
                                it.printStackTrace()
                                screen?.hideLoading()
                                screen?.showMessage(LanguageManager.getInstance().getString(R.string.job_search_error))
                            })
                    }
            disposableHD.let{subscription?.add(it) }
        }
    }

    /**
     * Searches from the stored region and postal code. When both coordinates are given, it first
     * reverse-geocodes them and replaces the region and postal code with the result before
     * searching.
     */
    private fun getRGSJobs(eRecruit: Int, searchText: String?, lat: Double?, lon: Double?) {
        screen?.showBottomSheetLoading()
        screen?.setFooterItem(false)
        // The region, postal code and location are vars so that the geocoding callback can
        // override them before getRGSJobsAfterGeocoding reads them.
        var region = currentRegion
        val text = if(searchText == "All Jobs") "" else searchText
        var state = currentPostalCode
        var location:Location? = currentLocation
        if((lat !=null) && (lon !=null)) {
            val tempLocation = Location("")
            tempLocation.latitude = lat
            tempLocation.longitude = lon
            location = tempLocation
            // The region is overridden only when populateStates returns a code, so an unmatched
            // admin area keeps currentRegion. The postal code is overridden whenever an address is
            // found. If the address list is empty, the stored values are used.
            geocoder?.getFromLocationAsync(lat,lon,1, {
                if(it.isNotEmpty()){
                    val stateCode = commonPresenter.populateStates(it.first().adminArea)
                    if(stateCode != null) {
                        region = stateCode
                    }
                    state = it.first().postalCode
                }
                getRGSJobsAfterGeocoding(region,eRecruit,location,text,state)
            },{
                screen?.showNoResult()
                screen?.showMessage("We are validating credentials. Wait a second and try again.")
            })
        } else getRGSJobsAfterGeocoding(region,eRecruit,location,text,state)
    }

    /**
     * Sends the RGS search, then filters and prepares the results off the main thread, and finally
     * delivers them to the screen on the main thread.
     */
    private fun getRGSJobsAfterGeocoding(region:String, eRecruit: Int, location:Location?,text:String?,state:String?){
        // An empty region stops the search. The old list is cleared and the screen shows no
        // result.
        if (region.isEmpty()) {
            screen?.showNoResult()
            deleteSearchList()
        } else {
            // The distance is fixed at 70 miles, whatever radius the user has picked. The
            // "postalCode" key receives the state argument, which holds a postal code.
            val params = hashMapOf<String, Any?>(
                    "eRecruitId" to eRecruit,
                    "keywords" to text,
                    "postalCode" to state,
                    "distanceInMiles" to 70,
                    "Sort" to listOf(RGSSort())
            )

            // Without a brand id the search is not sent. The screen gets the same "validating
            // credentials" message that the geocoding failure path shows.
            val accountId = Config.getInstance().getBrandId(context)
            if (accountId != null) {
                RGSServer.RGSNetworkInterface?.let {

                    val token = DataManager.stringValueWithKey("RGSToken")
                    // The map stage runs on a new thread and turns the raw response into an
                    // RGSResult. On success it removes already-applied jobs, derives categories
                    // and cities, and replaces searchList with RGSPresenter's distance list. On
                    // failure it carries only the HTTP message.
                    it.search(token, params, accountId)
                            ?.subscribeOn(Schedulers.io())
                            ?.observeOn(Schedulers.newThread())
                            ?.map { response ->
                                val rgsResult = RGSResult()
                                if (response.isSuccessful) {
                                    rgsResult.success = true
                                    response.body()?.let {
                                        it.searchResults?.let {
                                            // This local list shadows the filteredList field,
                                            // which is not changed here.
                                            val filteredList = filterAppliedJobs(it as ArrayList<BaseJobSearchItem>)
                                            rgsResult.categories = filterPresenter?.mapCategories(filteredList)
                                            rgsResult.cities = filterPresenter?.mapCities(filteredList)
                                            rgsResult.searchList = filteredList
                                            val brandCode = Config.getInstance().getBrandCode(context)

                                            // searchList takes the list returned by
                                            // getListWithDistance, while result.searchList keeps
                                            // the applied-jobs-filtered list, so the screen is
                                            // loaded from the latter.
                                            RGSPresenter?.getListWithDistance(location,region,filteredList,brandCode)?.let{ list -> searchList = list }
                                        }
                                    }
                                } else rgsResult.message = response.message()
                                rgsResult

                            }?.observeOn(AndroidSchedulers.mainThread())
                            ?.apply {
                                val disposable = subscribe(
                                        { result ->
                                            if (result.success) {
                                                // Unlike the TW and BH paths, the whole RGS result
                                                // is loaded in one call, with the has-more flag set
                                                // to false.
                                                result.searchList?.let { screen?.loadDoses(it,false) }
                                                screen?.loadCategories(result.categories)
                                                screen?.loadCities(result.cities)
                                                screen?.saveSearch()
                                            } else {
                                                result.message?.let { screen?.showMessage(it) }
                                                screen?.showNoResult()
                                            }
                                        },
                                        {
                                            screen?.showMessage(LanguageManager.getInstance().getString(R.string.job_search_error))
                                            // Errors are reported to Crashlytics instead of
                                            // printed, and no-result is not shown here.
                                            FirebaseCrashlytics.getInstance().recordException(it)
                                        }
                                )
                                subscription?.add(disposable)
                            }
                }
            }
            else {
                screen?.showNoResult()
                screen?.showMessage("We are validating credentials. Wait a second and try again.")
            }
        }
    }

    /**
     * Delegates to FilterPresenter with the current searchList, recountedList and selectedCity.
     * The results come back through changeFilteredList, setRecountedList, setSelectedCity and the
     * FilterScreen filterList.
     */
    fun filterList(filterPay: Int?, filterCity: City?, filterRadius: Int?, filterClosest: Boolean?, filterCategory: BHCategory? ,eRecruitId: Int?, filterOnlyQualified: Boolean? = false) {
        filterPresenter?.filterList(filterPay, filterCity, filterRadius, filterClosest, filterCategory, searchList,recountedList,selectedCity, eRecruitId, filterOnlyQualified)
    }

    /**
     * Removes jobs that the stored employee has already applied to. The applied order ids are read
     * as strings from the set stored under "employee.id." plus the employee id.
     */
    private fun filterAppliedJobs(list: ArrayList<BaseJobSearchItem>):ArrayList<BaseJobSearchItem>{
        val employeeId = UserAuth.getUserEmployeeId(context)
        // Worked example: for employee id "42", the key is "employee.id.42". If that set holds
        // "1001", a job with orderId 1001 is dropped. A null orderId is compared as the string
        // "null".
        var newArray:ArrayList<BaseJobSearchItem> = list // left unfiltered when no employee id is saved

        if(employeeId.isNotEmpty()){
            val appliedJobs = DataManager.stringSetWithKey("employee.id." + employeeId ,setOf())
            val filter = list.filter {
                !appliedJobs.contains(it.orderId.toString())
            }
            newArray = ArrayList(filter)
        }

        return newArray
    }

    /**
     * Same inputs as filterList, plus the remote flag. The filtered list is returned to the caller
     * instead of going through the callbacks, and the result is null if there is no
     * FilterPresenter.
     */
    fun returnFilteredList(filterPay: Int?, filterCity: City?, filterRadius: Int?, filterClosest: Boolean?, filterShowRemote: Boolean?, filterCategory: BHCategory?, eRecruitId: Int?, filterOnlyQualified: Boolean? = null):ArrayList<BaseJobSearchItem>? {
        return filterPresenter?.returnFilteredList(filterPay, filterCity, filterRadius, filterClosest, filterShowRemote, filterCategory, searchList, recountedList, selectedCity, eRecruitId, filterOnlyQualified)
    }

    /**
     * Called by FilterPresenter. The screen's autocomplete gets the titles of the new filtered
     * list, or an empty list if the FilterPresenter is gone.
     */
    override fun changeFilteredList(filteredList: ArrayList<BaseJobSearchItem>) {
        screen?.setAutoCompleteItems(this.filterPresenter?.mapTitles(filteredList) ?: listOf())
        this.filteredList = filteredList
    }

    override fun setRecountedList(recountedList: ArrayList<BaseJobSearchItem>){
        this.recountedList = recountedList
    }

    override fun setSelectedCity(city: City) {
        selectedCity = city
    }

    override fun changeListByClosest(changedListByClosest: ArrayList<BaseJobSearchItem>) {
        screen?.changeListByClosest(changedListByClosest)
    }

    override fun filterList(filteredExternalJobs: ArrayList<BaseJobSearchItem>, markerClicked: Boolean) {
        screen?.filterList(filteredExternalJobs,markerClicked)
    }

    /**
     * Builds map markers from the filtered jobs. The map is used only for its side effect of
     * filling filternearbyMarkers, which is what the method returns. The result is an empty list
     * when there is no FilterPresenter.
     */
    fun getFilteredLocationFromJobs(filterPay: Int?, filterCity: City?, filterRadius: Int?, filterClosest: Boolean?, filterShowRemote: Boolean?, filterCategory: BHCategory?, eRecruitId: Int?, filterOnlyQualified: Boolean? = null): List<ExternalJobLocation>{
        val filternearbyMarkers = ArrayList<ExternalJobLocation>()
        return filterPresenter?.returnFilteredList(filterPay, filterCity, filterRadius, filterClosest, filterShowRemote, filterCategory, searchList, recountedList,selectedCity, eRecruitId, filterOnlyQualified)?.map {
            // Jobs with coordinates must also have a jobTitle and an orderId, because of the !!
            // here; jobs without coordinates are skipped.
            if (it.latLong != null) {
                filternearbyMarkers.add(ExternalJobLocation(it.latLong!!, it.jobTitle!!,it.orderId!!,it.distance,it))
            }
        }?.toList()
            ?.run {filternearbyMarkers.toList()} ?: listOf()
    }

    /**
     * Narrows searchList to the clicked cluster's jobs. The full list is remembered only on the
     * first click, so nested cluster clicks still restore to the original.
     */
    fun clusterClick(clusteredItems: ArrayList<BaseJobSearchItem>) {
        if(!alreadySavedDefaultList){
            defaultSearchList = searchList
            alreadySavedDefaultList = true
        }
        searchList = clusteredItems
    }

    /**
     * Restores the list saved by clusterClick. If nothing was saved, searchList and the flag are
     * left unchanged.
     */
    fun showAllPois() {
        if(defaultSearchList.isNotEmpty()){
            searchList = defaultSearchList
            alreadySavedDefaultList = false
        }
    }

    override fun clearRecountedList(){
        recountedList.clear()
        selectedCity = null
    }

    fun getHistoryList():ArrayList<ExternalJobSearchHistory>{
       return commonPresenter.historyList
    }

    /**
     * Must be called after addView for the subscription to be tracked, and before any search whose
     * results should appear. Each call adds another subscriber, so every job list would then be
     * processed once per call.
     */
    fun subscribeLoadList(){
        val disposableHD = geocodingProcessor
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(Schedulers.io())
                .subscribe({ loadJobsLocations(it.externalJobs)}, { it.printStackTrace() })
        disposableHD.let{subscription?.add(it) }
    }

    /**
     * Runs on an IO thread because Geocoder lookups block. Each job gets its coordinates from the
     * DataManager cache, or from geocoding its municipality, region and postal code. It gets a
     * distance when it arrived with 0, is appended to searchList, and is collected into list and
     * marker batches for the screen.
     */
    private fun loadJobsLocations(externalJobs: ArrayList<BaseJobSearchItem>){
        val nearbyMarkers = ArrayList<ExternalJobLocation>()
        val markersToShow = ArrayList<BaseJobSearchItem>()
        externalJobs.forEach {
            try {
                val jobId = it.orderId
                // Coordinates are cached per orderId, so a job that has been geocoded once is
                // never looked up again.
                val externalJobLocation = jobId?.let {id -> DataManager.getExternalJobLocation(id)}
                if(externalJobLocation == null){
                    val configInfo = DataManager.configInfo
                    // With isSuperHideAddress set, the city part is blank and the lookup uses only
                    // " - region - postalCode".
                    val city = if(configInfo.isSuperHideAddress == true)"" else it.municipality
                    val addressLine = "${city} - ${it.region} - ${it.postalCode}"
                    // If the geocoder is null or returns null, the job is not added to searchList
                    // or shown. An empty address list still adds the job, but without coordinates
                    // or a marker.
                    val addresses = geocoder?.getFromLocationName(addressLine,1)
                    if(addresses != null){
                        if (addresses.isNotEmpty()){
                            val address = addresses[0]
                            if(address != null){

                                // Distance 0 is treated as unknown and is recomputed against
                                // currentLocation. Without a current location, the job gets
                                // neither a marker nor coordinates, but it is still listed.
                                if(it.distance == 0){
                                    if(currentLocation != null && filterPresenter != null){
                                        val newDistance = filterPresenter?.countDistance(
                                                LatLng(address.latitude, address.longitude),
                                                LatLng(currentLocation!!.latitude, currentLocation!!.longitude))

                                        if (newDistance != null) {
                                            nearbyMarkers.add(ExternalJobLocation(LatLng(address.latitude, address.longitude), it.jobTitle!!,it.orderId!!,newDistance,it))
                                            it.setLatLong(LatLng(address.latitude, address.longitude))
                                            it.setDistance(newDistance)
                                            Log.d("jobsearch", "address lat: "+ address.latitude.toString())
                                        }
                                    }
                                }else{
                                    it.setLatLong(LatLng(address.latitude, address.longitude))
                                    nearbyMarkers.add(ExternalJobLocation(LatLng(address.latitude, address.longitude), it.jobTitle!!,it.orderId!!,it.distance,it))
                                }

                                it.orderId?.let {
                                    id -> DataManager.saveExternalJobLocation(id,LatLng(address.latitude, address.longitude))
                                }
                            }
                        }
                        // searchList is mutated here from the IO thread. The loadDoses and
                        // loadJobsLocation calls below are also made from this thread.
                        searchList.add(it)
                        markersToShow.add(it)
                    }
                }else{
                    // Same distance rule for cached coordinates. Only the distance-0 branch needs
                    // currentLocation; jobs with a known distance always get a marker.
                    if(it.distance == 0){
                        if(currentLocation != null && filterPresenter != null){
                            val newDistance = filterPresenter?.countDistance(externalJobLocation, LatLng(currentLocation!!.latitude, currentLocation!!.longitude))

                            if (newDistance != null) {
                                nearbyMarkers.add(ExternalJobLocation(externalJobLocation, it.jobTitle!!,it.orderId!!,newDistance,it))
                                it.setLatLong(externalJobLocation)
                                it.setDistance(newDistance)
                            }
                        }
                    }else{
                        it.setLatLong(externalJobLocation)
                        val latLong = it.latLong
                        if(latLong != null) nearbyMarkers.add(ExternalJobLocation(latLong, it.jobTitle!!,it.orderId!!,it.distance, it))
                    }
                    searchList.add(it)
                    markersToShow.add(it)
                }
                // large result sets are pushed to the screen in batches
                val lastElements = externalJobs.minus(markersToShow)
                // Example with ITEMS_PER_CLUSTER 20 and 100 jobs: while more than 21 remain, a
                // batch is pushed at indexes 20, 40 and 60 (index 0 fails the size > 1 check).
                // From index 78 on, 21 or fewer remain, so every job pushes the growing lists.
                if(externalJobs.size > ITEMS_PER_CLUSTER*2){
                    if(lastElements.size > ITEMS_PER_CLUSTER + 1) {
                        // The batches are cumulative: markersToShow and nearbyMarkers are never
                        // cleared, so each push resends everything collected so far.
                        if (externalJobs.indexOf(it) % ITEMS_PER_CLUSTER == 0 && nearbyMarkers.size > 1 && markersToShow.size > 1) {
                            screen?.loadDoses(markersToShow, lastElements.isNotEmpty())
                            screen?.loadJobsLocation(nearbyMarkers)
                        }
                    }else{
                        screen?.loadDoses(markersToShow, lastElements.isNotEmpty())
                        screen?.loadJobsLocation(nearbyMarkers)
                    }
                }

            }catch (e: Exception){e.printStackTrace()}
        }
        // Lists of 40 jobs or fewer skip batching and are sent once, after the loop, with has-more
        // false.
        if(externalJobs.size <= ITEMS_PER_CLUSTER*2){
            screen?.loadDoses(markersToShow,false)
            screen?.loadJobsLocation(nearbyMarkers)
        }
    }

    /**
     * Clears the list in place, so any other reference to the same ArrayList is emptied too.
     */
    fun deleteSearchList() {
        searchList.clear()
        screen?.deleteClusters()
    }

    /**
     * Resets only the two state lists and the allLoaded flag. searchList is left untouched.
     */
    fun clearLists(){
        sameState = listOf()
        differentState = listOf()
        allLoaded = false
    }

    /**
     * Reverse-geocodes the device location synchronously on the calling thread. If that succeeds,
     * it updates the region, state name, postal code and city, and tells the screen and
     * BHPresenter about the region.
     */
    fun setCurrentLocation(location: Location?) {
        currentLocation = location
        if(location != null) {
            var currentDeviceAddress: List<Address>? = null
            try{
                // A failed lookup is only printed. The stored region, postal code and city then
                // keep their old values.
                currentDeviceAddress = geocoder?.getFromLocation(location.latitude, location.longitude, 1)
            }catch (e: Throwable){e.printStackTrace()}
            if (!currentDeviceAddress.isNullOrEmpty()) {
                val stateCode = commonPresenter.populateStates(currentDeviceAddress[0].adminArea)
                // A region counts only if a code was found and a screen received it. Otherwise the
                // region is cleared and the screen is given null, even though BHPresenter may
                // already have the new region.
                var handled = false
                if (stateCode != null) {
                    currentRegion = stateCode
                    currentStateName = currentDeviceAddress[0].adminArea
                    BHPresenter.setCurrentRegion(currentRegion,currentStateName)
                    screen?.let {
                        it.setCurrentState(currentRegion)
                        handled = true
                    }
                }
                if(!handled){
                    clearCurrentRegion()
                    screen?.setCurrentState(null)
                }
                // The postal code and city are taken from the address whether or not a state code
                // was found.
                currentPostalCode = currentDeviceAddress[0].postalCode
                currentCity = currentDeviceAddress[0].locality
            }

        }
    }

    /**
     * Resolves a zip code to coordinates, then reverse-geocodes them, both on background threads,
     * and applies the results on the UI thread. onComplete runs only when a state code is found;
     * it is not called on any failure or empty result.
     */
    fun setCurrentLocationByZip(zip: Int, onComplete: () -> Unit) {

        doAsync {
            // A fresh Geocoder is used here, so this method also works before addView has set the
            // shared one.
            val geocoder = Geocoder(context, Locale.getDefault())
            val addressLine = "$zip"
            val addresses = geocoder.getFromLocationName(addressLine, 1)

            uiThread {
                if (addresses.isNotEmpty()) {
                    val address = addresses[0]
                    if (address != null) {

                        // The zip's coordinates are not kept as the current location. Later
                        // distance-0 jobs therefore get no computed distance until
                        // setCurrentLocation is called again.
                        currentLocation = null

                        doAsync {
                        // The second lookup reverse-geocodes the forward result, so that the
                        // state's admin area and the postal code come from the same address.
                        val currentDeviceAddress = geocoder.getFromLocation(address.latitude, address.longitude, 1)
                            uiThread {
                                if (!currentDeviceAddress.isNullOrEmpty()) {
                                    val stateCode = commonPresenter.populateStates(currentDeviceAddress[0].adminArea)
                                    if(stateCode != null) {
                                        currentRegion = stateCode
                                        currentStateName = currentDeviceAddress[0].adminArea
                                        BHPresenter.setCurrentRegion(currentRegion,currentStateName)
                                        screen?.setCurrentState(currentRegion)

                                        // Called before the postal code and city below are
                                        // updated, so a callback that reads currentPostalCode or
                                        // currentCity sees the old values.
                                        onComplete.invoke()

                                    }else{
                                        clearCurrentRegion()
                                        screen?.setCurrentState(null)
                                    }

                                    currentPostalCode = currentDeviceAddress[0].postalCode
                                    currentCity = currentDeviceAddress[0].locality

                                }
                            }

                        }
                    }
                }
            }
        }
    }


    /**
     * An empty region makes getRGSJobsAfterGeocoding show no result instead of searching.
     */
    private fun clearCurrentRegion() {
        currentRegion = ""
    }

    /**
     * The result arrives through the LoginManagerScreen callbacks below, which forward loading
     * state, messages and the next activity to the screen.
     */
    fun submitLogin(user: String, pw: String, context: Context) {
        loginManager?.submitLogin( user,pw,context)
    }

    override fun hideLoading() {
        screen?.hideLoading()
    }

    override fun showLoading() {
        screen?.showLoading()
    }

    override fun showMessage(message: String) {
        screen?.showMessage(message)
    }

    override fun startProviderMainActivity(status: Int, isStaffWorker: Boolean) {
        screen?.startProviderMainActivity(status, isStaffWorker)
    }

    override fun startRequesterMainActivity(parameter: String, list: List<StratusLocation>) {
        screen?.startRequesterMainActivity(parameter,list)
    }

    /**
     * Passes the data_content of the "apply_url" general name to the screen. Nothing is passed
     * when the initial data or that entry is missing.
     */
    fun checkForApplyButtonUrl() {
        if(Config.getInstance().defaultInitialDataResponse != null){
            val applyUrl = Config.getInstance().defaultInitialDataResponse.getGeneralName("apply_url")

            if (applyUrl != null) {
                val appliedUrl = applyUrl.data_content
                screen?.setApplyButtonUrl(appliedUrl)
            }
        }
    }

    /**
     * Runs only when there is at least one mobile partner and exactly one marketplace. Any other
     * marketplace count skips the setup.
     */
    fun checkForIntercomIntegration(application: Application) {

        if(Config.getInstance().defaultInitialDataResponse != null && Config.getInstance().defaultInitialDataResponse.mobilePartners != null && Config.getInstance().defaultInitialDataResponse.mobilePartners.size != 0 &&
            Config.getInstance().defaultInitialDataResponse.marketplaces != null && Config.getInstance().defaultInitialDataResponse.marketplaces.size == 1) {

            for (p in Config.getInstance().defaultInitialDataResponse.mobilePartners) {
                // Each partner with partnerId 5 initializes the SDK, registers an unidentified
                // user and shows the button, so duplicate entries repeat all three steps.
                if (p.partnerId == 5) {
                    //intercom
                    val apiKey = p.partnerInfo?.get("Android_apikey") as String
                    val appID = p.partnerInfo?.get("Android_appID") as String
                    Intercom.initialize(application, apiKey, appID)
                    Intercom.client().registerUnidentifiedUser()
                    screen?.showIntercomButton()
                }
            }
        }
    }

    /**
     * Makes a map pan search for jobs at the camera's target once the camera has been still for 2
     * seconds. onMapMove is called on every camera move.
     */
    fun setupOnMapMoveSearch(googleMap: GoogleMap?, getJobsByLocation: (Location) -> Unit, onMapMove: () -> Unit){
        var currentLatLng : LatLng? = null
        var shouldSearchForJobs = false
        // Handler() binds to the calling thread's Looper, so this must be called from a thread
        // that has one, such as the main thread.
        val handler = Handler()
        val runnable = Runnable {
            // Reads the target when the delay ends, so the search uses where the camera came to
            // rest, not where it was when the move started.
            currentLatLng = googleMap?.cameraPosition?.target
            currentLatLng?.let {
                val l = Location("").apply {
                    latitude = it.latitude
                    longitude = it.longitude
                }
                getJobsByLocation(l)

                // After each search, the current zoom becomes the minimum, so the user cannot zoom
                // out beyond the area just searched.
                googleMap?.setMinZoomPreference(googleMap.cameraPosition.zoom)
            }
        }

        // Only user gestures arm the search. The flag is never reset, so after the first gesture,
        // later programmatic moves also trigger searches.
        googleMap?.setOnCameraMoveStartedListener { reason ->
            if(reason == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE) {
                shouldSearchForJobs = true
            }
        }
        // Each move cancels the pending search and schedules a new one. Continuous moves keep
        // pushing it back, so only the last one runs.
        googleMap?.setOnCameraMoveListener {
            onMapMove()
            if(shouldSearchForJobs){
                // search only once the camera has rested for 2 seconds
                handler.removeCallbacks(runnable)
                handler.postDelayed(runnable, 2000L)
            }
        }
    }

    companion object {
        /**
         * The batch size used by loadJobsLocations. Lists longer than twice this value are
         * streamed in batches.
         */
        private const val ITEMS_PER_CLUSTER = 20
    }
}
