/*
 * Builds the job request form and its tabs. At construction it reads the stored user JSON and
 * creates one RequestFormFragment per permitted tab, and each fragment shares one
 * AttributeCollectionController. getRequestFormData then fetches realm attributes, places and job
 * templates in parallel and appends locally built attributes and a "Custom" template. It loads all
 * of this into the controller and then gives the screen the tab labels and the filled controller.
 * Tab positions used by the screen map back to fragments through requestFormFragments. Pending
 * requests are cleared in detachScreen.
 */
package com.velvotia.serveturelibrary.requester.presenter

import android.preference.PreferenceManager
import android.util.Log

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.velvotia.serveturelibrary.R
import com.velvotia.serveturelibrary.accessories.Presenter
import com.velvotia.serveturelibrary.model.Attribute
import com.velvotia.serveturelibrary.model.ListChoice
import com.velvotia.serveturelibrary.model.RealmAttribute
import com.velvotia.serveturelibrary.model.RealmAttributeList
import com.velvotia.serveturelibrary.model.TypeFlags
import com.velvotia.serveturelibrary.model.requester.job.JobTemplate
import com.velvotia.serveturelibrary.model.requester.job.JobTemplatesResponse
import com.velvotia.serveturelibrary.model.response.AttributeListResponse
import com.velvotia.serveturelibrary.model.response.LocationsResponse
import com.velvotia.serveturelibrary.model.response.UserResponse
import com.velvotia.serveturelibrary.requester.controller.AttributeCollectionController
import com.velvotia.serveturelibrary.requester.fragment.RequestFormFragment
import com.velvotia.serveturelibrary.requester.view.IMainRequestScreen
import com.velvotia.serveturelibrary.server.Server
import com.velvotia.serveturelibrary.util.LanguageManager
import com.velvotia.serveturelibrary.util.UserAuth

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class MainRequestPresenter(screen: IMainRequestScreen) : Presenter<IMainRequestScreen, Any>(screen, null) {
    companion object {
        val TAG: String = MainRequestPresenter::class.java.simpleName
    }

    /**
     * Cleared rather than disposed in detachScreen, so the container can still accept new
     * subscriptions if getRequestFormData is called again.
     */
    private var compositeDisposable = CompositeDisposable()
    /**
     * The same instance is passed into every fragment in setupFragments and to the screen in
     * onAttributeCollectionReady, so all tabs read and write one shared attribute state.
     */
    var attributeCollectionController = AttributeCollectionController(screen.getActivityContext())
        private set
    /**
     * List order defines tab positions for getRequestFormFragmentForPosition,
     * changeWhenTypeForPosition and the label list. It stays empty when no user JSON is stored.
     */
    private val requestFormFragments = ArrayList<RequestFormFragment>()

    init {
        setupFragments()
    }

    override fun detachScreen() {
        super.detachScreen()
        // Disposes the pending zipped request, so its success or error lambdas no longer run after
        // the screen is detached.
        compositeDisposable.clear()
    }

    fun getRequestFormData() {
        screen?.showLoadingBar()
        val observables = ArrayList<Observable<*>>()

        // Realm 3 holds the job post attributes
        observables.add(Server.getInstance().getRealmAttributes(UserAuth.getAuthToken(screen.getActivityContext()),
                RealmAttributeList().also { it.realm_list = arrayListOf(RealmAttribute().also { it.setRealm(3) }) }))

        observables.add(Server.getInstance().getPlacesRx(UserAuth.getAuthToken(screen.getActivityContext()), JsonObject().also { it.addProperty("location_id", 0) }))

        observables.add(Server.getInstance().getJobs(UserAuth.getAuthToken(screen.getActivityContext())))


        // zip emits once, after all three sources have emitted. The identity combiner passes the
        // raw result array, so indices follow the order the observables were added: 0 attributes,
        // 1 locations, 2 jobs. Reordering the adds would break the casts below. If any source
        // fails, only the error lambda runs.
        val disposable = Observable.zip(observables, { it })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    screen?.hideLoadingBar()
                    val attributeListResponse = it[0] as AttributeListResponse
                    val locationsResponse = it[1] as LocationsResponse
                    val jobsResponse = it[2] as JobTemplatesResponse

                    // If the server list is null, the safe calls skip every addition and
                    // buildAttributeData receives null. Otherwise six local attributes with
                    // negative ids are appended, and a seventh is conditional.
                    val attributeList = attributeListResponse.attributeList.also {
                        it?.add(getStartDateAttribute())
                        it?.add(getEndDateAttribute())
                        it?.add(getDaysAttribute())
                        it?.add(getWhenTypeAttribute())
                        it?.add(getStartTimeAttribute())
                        it?.add(getNumberOfWorkersAttribute())

                        // select_workers is added only when the server attributes include one
                        // named escalation_list.
                        val hasEscalationAttribute = it?.firstOrNull { attribute -> attribute.name == "escalation_list" }
                        if (hasEscalationAttribute != null)
                            it?.add(getSelectWorkersAttribute())
                    }

                    // A null job list becomes an empty list, so after "Custom" is inserted there
                    // is always at least one template and first() cannot throw.
                    val jobTemplates = jobsResponse.jobList ?: ArrayList()
                    // Templates are sorted by name, ignoring case, and a null name
                    // compares as "".
                    jobTemplates.sortWith(Comparator { lhs, rhs ->
                        (lhs.name ?: "").compareTo(rhs.name ?: "", true)
                    })
                    // Inserted after sorting so "Custom" stays at index 0 and becomes the
                    // initially selected template.
                    jobTemplates.add(0, getCustomJobTemplate())

                    attributeCollectionController.initLocationData(locationsResponse.locationList)
                    attributeCollectionController.buildAttributeData(attributeList)
                    attributeCollectionController.setDefaultDateRangeDates()
                    attributeCollectionController.setJobTemplates(jobTemplates)
                    attributeCollectionController.setSelectedJobTemplate(jobTemplates.first())


                    // One label is added per fragment in fragment order, so label i names tab i.
                    // For example, fragments with tags 3, 2 give labels jobs, now.
                    var tabArrayList = ArrayList<String>()
                    requestFormFragments.forEach {
                        // Instance tags: 1 = schedule, 2 = now, 3 = jobs
                        when (it.instanceTag) {
                            1 -> tabArrayList.add(LanguageManager.getInstance().getString(R.string.tab_schedule))
                            2 -> tabArrayList.add(LanguageManager.getInstance().getString(R.string.tab_now))
                            3 -> tabArrayList.add(LanguageManager.getInstance().getString(R.string.tab_jobs))
                        }
                    }

                    screen?.setTabLayoutTexts(tabArrayList)
                    // The screen receives the controller only after locations, attributes, date
                    // range and templates have been set on it.
                    screen?.onAttributeCollectionReady(attributeCollectionController)
                }, {
                    // On failure the screen gets neither tab texts nor the controller; the error
                    // is only printed and logged.
                    screen?.hideLoadingBar()
                    it.printStackTrace()
                    Log.d(TAG, it.localizedMessage ?: it.toString())
                })

        compositeDisposable.add(disposable)

    }

    /**
     * Only the name is set; all other template fields keep the JobTemplate defaults.
     */
    private fun getCustomJobTemplate(): JobTemplate {
        val jobTemplate = JobTemplate()
        jobTemplate.name = "Custom"
        return jobTemplate
    }

    private fun getStartDateAttribute(): Attribute {
        return Attribute().also {
            it.attributeId = -6
            it.setName("start_date")
            it.displayName = "Start Date"
            it.order = 95
            it.typeFlags = TypeFlags(4, true, true, true)
            it.setType("date_time")
        }
    }

    private fun getEndDateAttribute() = Attribute().also {
        it.attributeId = -2
        it.setName("end_date")
        it.displayName = "Date Range"
        it.order = 96
        it.typeFlags = TypeFlags(3, true, true, true)
        it.setType("date_range")
    }

    private fun getDaysAttribute(): Attribute {
        return Attribute().also {
            it.attributeId = -3
            it.setName("days")
            it.displayName = "Days"
            it.order = 97
            it.typeFlags = TypeFlags(3, true, true, true)
            it.setType("multi_list")
            // Choice ids are the list indices, so Sunday is 0 and Saturday is 6, and each choice
            // is created with true as its third argument.
            it.choiceList = arrayListOf("Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday")
                    .mapIndexed { index, s ->
                        ListChoice(index, s, true)
                    }
        }
    }

    private fun getStartTimeAttribute(): Attribute {
        return Attribute().also {
            it.attributeId = -4
            it.setName("start_time")
            it.displayName = "Start Time"
            it.order = 98
            it.typeFlags = TypeFlags(3, true, true, true)
            it.setType("time")
            // The default is the literal text "round-up", not a time value.
            it.defaultText = "round-up"
        }
    }

    private fun getNumberOfWorkersAttribute(): Attribute {
        return Attribute().also {
            it.attributeId = -5
            it.setName("number_of_workers")
            it.displayName = "Number of workers"
            it.order = 99
            it.typeFlags = TypeFlags(3, true, true, true)
            it.setType("count")
            // Counter runs from 1 to 999 in steps of 1 and starts at 1.
            it.minAmount = 1
            it.maxAmount = 999
            it.incAmount = 1
            it.defaultCount = 1
        }
    }

    private fun getSelectWorkersAttribute(): Attribute {
        val attribute = Attribute()

        attribute.attributeId = -7
        attribute.setName("select_workers")
        attribute.displayName = "Select Workers"
        attribute.order = 100
        attribute.typeFlags = TypeFlags(0, true, true, true)
        attribute.setType("multi_list")
        // No worker choices are built here; the list starts empty.
        attribute.choiceList = arrayListOf()

        return attribute
    }

    /**
     * The choice ids 1, 2 and 3 match the fragment instance tags for schedule, now and jobs. Only
     * Jobs is created with true as its third argument. No displayName or order is set.
     */
    private fun getWhenTypeAttribute(): Attribute {

        return Attribute().also {
            it.attributeId = -1
            it.setName("when")
            it.choiceList = arrayListOf(
                    ListChoice(1, "Scheduled", false),
                    ListChoice(2, "Now", false),
                    ListChoice(3, "Jobs", true))
            it.typeFlags = TypeFlags(0, true, false, true)
            it.setType("when")
        }
    }

    private fun test_getAccordionAttribute(): Attribute {
        return Attribute().also {
            it.attributeId = -999
            it.setName("TEST ACCORDION")
            it.displayName = "TEST ACCORDION"
            // 15 = multi list accordion widget
            it.widgetType = 15
            it.choiceList = arrayListOf(ListChoice(1, "Finance|Accountant|Accountant-1"),
                    ListChoice(2, "Finance|Accountant|Accountant-2"),
                    ListChoice(3, "Finance|Consultant|Consultant-1"),
                    ListChoice(4, "Finance|Consultant|Consultant-2"),
                    ListChoice(5, "Finance|Manager"))
            it.typeFlags = TypeFlags(0, true, true, true)
            it.setType("multi_list")
        }

    }

    /**
     * position is a tab index into requestFormFragments and must be in range, otherwise the list
     * access throws. For example, with privileges 39 and 5 only, position 1 is the now fragment,
     * so tag 2 is passed.
     */
    fun changeWhenTypeForPosition(position: Int) {
        val instanceTag = requestFormFragments[position].instanceTag
        attributeCollectionController.setWhenAttribute(instanceTag)
    }

    /**
     * Fragment order is fixed as jobs (39), schedule (4), now (5), whatever order privileges
     * appear in the permission list. Each tab is added at most once because indexOfFirst only
     * tests presence.
     */
    private fun setupFragments() {
        val shared = PreferenceManager.getDefaultSharedPreferences(screen.getActivityContext())
        val userJson = shared.getString("userResponse", null)
        if (userJson != null) {
            // Runs during construction, so malformed stored JSON makes Gson throw out of the
            // constructor.
            val userResponse = Gson().fromJson(userJson, UserResponse::class.java)
            if (!userResponse.permissionInfo.isNullOrEmpty()) {
                val permissionsList = userResponse.permissionInfo

                // Privilege 39 unlocks the jobs tab
                val schedulePosition = permissionsList.indexOfFirst { it.privilegeId == 39 }
                if (schedulePosition != -1)
                    requestFormFragments.add(RequestFormFragment.newInstance(attributeCollectionController, 3))

                // Privilege 4 unlocks the schedule tab
                val sameDayPosition = permissionsList.indexOfFirst { it.privilegeId == 4 }
                if (sameDayPosition != -1)
                    requestFormFragments.add(RequestFormFragment.newInstance(attributeCollectionController, 1))

                // Privilege 5 unlocks the now tab
                val nowPosition = permissionsList.indexOfFirst { it.privilegeId == 5 }
                if (nowPosition != -1)
                    requestFormFragments.add(RequestFormFragment.newInstance(attributeCollectionController, 2))

            } else { // No permission data: show the jobs and now tabs.
                requestFormFragments.add(RequestFormFragment.newInstance(attributeCollectionController, 3))
                requestFormFragments.add(RequestFormFragment.newInstance(attributeCollectionController, 2))
            }
        }
    }

    /**
     * position must be between 0 and getRequestFormFragmentCount() - 1.
     */
    fun getRequestFormFragmentForPosition(position: Int) = requestFormFragments[position]
    fun getRequestFormFragmentCount() = requestFormFragments.size
}
