/*
 * Fetches pages of job order reports for the signed-in user's enterprise and passes each result to
 * a MainJobsScreen. getJobs builds a request from the page counter, the as-of time and the
 * ordering, runs it on the IO scheduler and delivers the result on the main thread, between
 * showLoading and hideLoading. Unsuccessful responses and errors both reach the screen as an empty
 * list with a total count of zero.
 */
package com.velvotia.serveturelibrary.requester.presenter

import android.content.Context

import com.velvotia.serveturelibrary.accessories.Presenter
import com.velvotia.serveturelibrary.model.serverRequest.JobOrderReportOrder
import com.velvotia.serveturelibrary.model.serverRequest.JobOrderReportsRequest
import com.velvotia.serveturelibrary.requester.screen.MainJobsScreen
import com.velvotia.serveturelibrary.server.Server
import com.velvotia.serveturelibrary.util.UserAuth

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import org.threeten.bp.LocalDateTime
import org.threeten.bp.format.DateTimeFormatter

class MainJobsPresenter(private val context: Context, private val jobScreen: MainJobsScreen) : Presenter<MainJobsScreen, Any>(jobScreen, null) {
    /**
     * Holds in-flight requests so that detachScreen can dispose of them; clear leaves the
     * composite usable for later getJobs calls.
     */
    private var subscriptions: CompositeDisposable = CompositeDisposable()

    var pageNumber = 1

    /**
     * Formats the as-of time as year, month and day digits, a space, then the 24-hour hour and
     * minute.
     */
    private val shortDateTimeFormatter: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyyMMdd HHmm")

    override fun detachScreen() {
        super.detachScreen()
        subscriptions.clear()
    }

    /**
     * These defaults are set when the presenter is created, and getJobs never updates them.
     */
    var localAsOfDateTime = LocalDateTime.now()
    var localOrderBy = JobOrderReportOrder(false, 5)
    /**
     * When increasePage is true, pageNumber advances before the request. The same flag reaches the
     * screen as isInfiniteLoad, so a first call with false requests page 1 and a later call with
     * true requests page 2.
     */
    fun getJobs(asOfDateTime: LocalDateTime = localAsOfDateTime, orderBy: JobOrderReportOrder = localOrderBy, increasePage: Boolean) {
        if (increasePage) pageNumber++

        val currentPage = pageNumber
        screen.showLoading()

        subscriptions.add(
                Server.getInstance().getJobOrdersForReports(UserAuth.getAuthToken(context),
                        JobOrderReportsRequest(UserAuth.getUserResponse(context).enterprise_info.id.toInt(),
                                currentPage, pageSize, asOfDateTime.format(shortDateTimeFormatter), orderBy)
                )
                        .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                        .subscribe({ servResponse ->
                            if (servResponse.isSuccessful) {
                                val response = servResponse.body()
                                val jobs = response?.jobList
                                // A successful body with no job list still yields an empty list
                                // and a zero count.
                                jobs?.let { jobScreen.loadData(jobList = it, totalCount = servResponse.body()?.totalCount, asOfDateTime = asOfDateTime, isInfiniteLoad = increasePage, fieldId = orderBy.fieldId) }
                                        ?: jobScreen.loadData(jobList = listOf(), totalCount = 0, asOfDateTime = asOfDateTime, isInfiniteLoad = increasePage, fieldId = orderBy.fieldId)
                            } else {
                                jobScreen.loadData(jobList = listOf(), totalCount = 0, asOfDateTime = asOfDateTime, isInfiniteLoad = increasePage, fieldId = orderBy.fieldId)
                            }
                            screen.hideLoading()
                        }, {
                            // The screen still gets an empty result, so the loading indicator is
                            // hidden on failure too.
                            it.printStackTrace()
                            jobScreen.loadData(jobList = listOf(), totalCount = 0, asOfDateTime = asOfDateTime, isInfiniteLoad = increasePage, fieldId = orderBy.fieldId)
                            screen.hideLoading()
                        })
        )
    }


    companion object {
        const val pageSize = 50
        const val SUBMIT_DATE = 0
        const val START_DATE = 1
        const val STATUS = 2
    }
}
