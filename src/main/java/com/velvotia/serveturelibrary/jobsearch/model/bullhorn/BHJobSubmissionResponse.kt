package com.velvotia.serveturelibrary.jobsearch.model.bullhorn

import com.google.gson.annotations.SerializedName

/**
 * Answer of search/JobSubmission: the matching submissions sit in "data".
 */
data class BHJobSubmissionResponse(
    val data: ArrayList<BHJobSubmission>? = null
) {
    data class BHJobSubmission(
        val id: Long? = null,
        val status: String? = null,
        @SerializedName("jobOrder") val jobOrder: BHBody? = null,
        val candidate: BHBody? = null
    )
}
