/*
 * Request body for one page of job order reports for an enterprise as of a given datetime, sorted
 * by a nested JobOrderReportOrder. requester_only is sent as true unless the caller passes false.
 */
package com.velvotia.serveturelibrary.model.serverRequest

import com.google.gson.annotations.SerializedName

data class JobOrderReportsRequest (
        @SerializedName("enterprise_id")
        val enterpriseId: Int,

        @SerializedName("page_number")
        val pageNumber: Int,

        @SerializedName("page_size")
        val pageSize: Int,

        @SerializedName("as_of_datetime")
        val asOfDatetime: String,

        @SerializedName("order_by")
        val orderBy: JobOrderReportOrder,

        @SerializedName("requester_only")
        val requesterOnly: Boolean = true
)
