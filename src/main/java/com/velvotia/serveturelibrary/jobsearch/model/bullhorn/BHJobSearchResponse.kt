package com.velvotia.serveturelibrary.jobsearch.model.bullhorn

/**
 * Answer of search/JobOrder: the matching job orders sit in "data".
 */
data class BHJobSearchResponse(
    val data: ArrayList<BHExternalJob>? = null
)
