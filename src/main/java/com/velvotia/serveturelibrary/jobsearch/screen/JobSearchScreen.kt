/*
 * Declares the view callbacks for the job search list and map, covering loading state, jobs and
 * their locations, filters, cities, categories, messages and hand-off to the requester or provider
 * main activity. Every member except setApplyButtonUrl has an empty default body, so an
 * implementer overrides only what it shows but must always supply setApplyButtonUrl.
 */
package com.velvotia.serveturelibrary.jobsearch.screen

import com.velvotia.serveturelibrary.jobsearch.model.BaseJobSearchItem
import com.velvotia.serveturelibrary.jobsearch.model.ExternalJobLocation
import com.velvotia.serveturelibrary.jobsearch.model.bullhorn.BHCategory
import com.velvotia.serveturelibrary.model.City
import com.velvotia.serveturelibrary.model.StratusLocation

interface JobSearchScreen {

    fun showLoading() {}

    fun hideLoading() {}

    fun containsPrice() {}

    fun containsRecruitId() {}

    /**
     * The signature allows a null externalJobs.
     */
    fun loadJobs(externalJobs: ArrayList<BaseJobSearchItem>?) {}

    fun loadJobsLocation(totalLocationList: ArrayList<ExternalJobLocation>) {}

    fun filterList(filteredExternalJobs: ArrayList<BaseJobSearchItem>, markerClicked:Boolean) {}

    fun changeListByClosest(changedListByClosest: ArrayList<BaseJobSearchItem>) {}

    /**
     * Both the list and its entries may be null, so implementations must handle null cities.
     */
    fun loadCities(cityList: ArrayList<City?>?) {}

    fun loadDoses(
        externalJobs: ArrayList<BaseJobSearchItem>,
        stillLoad: Boolean
    ) {}

    fun loadCategories(categories: ArrayList<BHCategory>?) {}

    fun deleteClusters() {}

    fun showIntercomButton() {}

    fun saveSearch() {}

    fun setApplyButtonUrl(applyUrl: String)

    fun setCurrentState(state: String?) {}

    fun setAutoCompleteItems(items: List<String>) {}

    fun showMessage(message: String) {}

    fun setFooterItem(isFooterNeeded: Boolean) {}

    fun startRequesterMainActivity(parameter: String, list: List<StratusLocation>) {}

    fun startProviderMainActivity(status: Int, isStaffWorker: Boolean) {}

    fun showNoResult(){}

    fun showBottomSheetLoading(){}
}
