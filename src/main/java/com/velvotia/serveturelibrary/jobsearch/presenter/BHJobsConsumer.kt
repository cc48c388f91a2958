/*
 * Handles one job search HTTP response: successful data is filtered with the settings fixed at
 * construction and reordered, and the one resulting list goes to the presenter's geocoding
 * processor and screen, while failures show a message instead.
 */
package com.velvotia.serveturelibrary.jobsearch.presenter

import android.util.Log
import com.velvotia.serveturelibrary.jobsearch.model.BaseJobSearchItem
import com.velvotia.serveturelibrary.jobsearch.model.UpdateJobSearchListEvent
import com.velvotia.serveturelibrary.jobsearch.model.bullhorn.BHJobSearchResponse
import com.velvotia.serveturelibrary.model.City
import io.reactivex.functions.Consumer
import retrofit2.Response

internal class BHJobsConsumer(private val presenter: LoginSelectPresenter,
                             private val filterPay: Int?,
                             private val filterCity: City?,
                             private val filterClosest: Boolean?) : Consumer<Response<BHJobSearchResponse>> {
    override fun accept(t: Response<BHJobSearchResponse>) {
        // A successful response with a null body or null data updates nothing on screen, yet still
        // logs success.
        if (t.isSuccessful) {
            t.body()?.also {
                it.data?.also {
                    presenter.cancel = false
                    presenter.deleteSearchList()
                    // When filterPresenter is null the list falls back to empty, so the screen is
                    // loaded with no jobs after the old list was deleted.
                    val list = presenter.filterPresenter?.filterSearchResult(it as ArrayList<BaseJobSearchItem>, filterPay, filterCity, filterClosest)
                            ?: listOf()
                    var resultList: ArrayList<BaseJobSearchItem> = arrayListOf()
                    // Only the sort by city is kept; the postal code sort result is not used
                    ArrayList(list.sortedBy { it.municipality == presenter.currentCity }).also {
                        resultList = it
                    }.sortedBy {
                        it.postalCode == presenter.currentPostalCode
                    }.toMutableList()
                    presenter.geocodingProcessor.onNext(UpdateJobSearchListEvent(resultList))
                    presenter.screen?.loadJobs(resultList)
                    presenter.screen?.saveSearch()
                    presenter.screen?.loadCategories(presenter.filterPresenter?.loadJobCategoriesByCustomText(resultList))
                    presenter.screen?.loadCities(presenter.filterPresenter?.mapCities(resultList))
                }
            }
            Log.d("Bullhorn", "success")
        } else if (presenter.currentRegion.isEmpty()) {
            presenter.screen?.showMessage("This Location is outside the search boundary. Please open the Filters and choose a different location")
            presenter.screen?.showNoResult()
        } else {
            presenter.screen?.showMessage(t.message())
        }
    }
}
