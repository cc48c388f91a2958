package com.velvotia.serveturelibrary.jobsearch.model.bullhorn

/**
 * Answer of entity/JobOrder/{id}: the job order sits in "data".
 */
data class BHJobDetailsResponse(
    val data: BHExternalJob? = null
)
