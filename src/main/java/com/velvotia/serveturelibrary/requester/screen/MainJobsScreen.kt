package com.velvotia.serveturelibrary.requester.screen

import com.velvotia.serveturelibrary.model.requester.job.JobOrderReports

import org.threeten.bp.LocalDateTime

/**
 * View contract for MainJobsPresenter. isInfiniteLoad is true when jobList is a further page to
 * append.
 */
interface MainJobsScreen {
    fun loadData(jobList: List<JobOrderReports>, fieldId: Int, asOfDateTime: LocalDateTime, isInfiniteLoad: Boolean, totalCount: Int?)

    fun showLoading()

    fun hideLoading()
}
