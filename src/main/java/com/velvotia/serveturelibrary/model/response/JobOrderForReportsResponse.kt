/*
 * Holds a job_list of JobOrderReports and a nullable total_count, bound to those JSON keys by
 * @SerializedName.
 */
package com.velvotia.serveturelibrary.model.response

import com.google.gson.annotations.SerializedName
import com.velvotia.serveturelibrary.model.requester.job.JobOrderReports

data class JobOrderForReportsResponse(
    @SerializedName("job_list")
    val jobList: List<JobOrderReports>,
    @SerializedName("total_count")
    val totalCount: Int?
)
