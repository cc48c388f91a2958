/*
 * Declares the hooks the main search view offers, from its location and keyboard to the search
 * bar, skills and the launching of other activities.
 */
package com.velvotia.serveturelibrary.jobsearch.screen

import android.location.Location

import com.velvotia.serveturelibrary.jobsearch.model.BaseJobSearchItem

interface MainSearchScreen {
    /**
     * Only this member has a default, an empty body, so implementers may skip it.
     */
    fun hideKeyBoard() {}

    /**
     * May return null, so callers must handle a missing location.
     */
    fun getMyCurrentLocation(): Location?

    fun startJobSearchDetailsActivity(item: BaseJobSearchItem)

    fun startPlacesActivity()

    fun showSearchBar()

    fun closeSearchMode()

    fun hideSearchBar()

    fun setSkillList(skills: List<String>)
}
