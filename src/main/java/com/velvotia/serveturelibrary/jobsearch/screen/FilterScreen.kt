/*
 * Declares the callbacks a filter view implements to receive recounted, filtered or
 * closest-ordered job lists and a chosen city; none has a default body, so each must be
 * implemented.
 */
package com.velvotia.serveturelibrary.jobsearch.screen

import com.velvotia.serveturelibrary.jobsearch.model.BaseJobSearchItem
import com.velvotia.serveturelibrary.model.City

interface FilterScreen {
    fun setRecountedList(recountedList:ArrayList<BaseJobSearchItem>)

    fun clearRecountedList()

    fun setSelectedCity(city: City)

    fun filterList(filteredExternalJobs: ArrayList<BaseJobSearchItem>, markerClicked:Boolean)

    fun changeFilteredList(filteredList: ArrayList<BaseJobSearchItem>)

    fun changeListByClosest(changedListByClosest: ArrayList<BaseJobSearchItem>)
}
