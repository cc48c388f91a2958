package com.velvotia.serveturelibrary.jobsearch.model.bullhorn

/**
 * selected is not part of the JSON; the filter lists use it for the chosen category.
 */
data class BHCategory(
    var id: Int? = null,
    var name: String? = null,
    var selected: Boolean = false
)
