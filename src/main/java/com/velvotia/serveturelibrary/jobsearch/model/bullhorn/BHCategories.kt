package com.velvotia.serveturelibrary.jobsearch.model.bullhorn

/**
 * Bullhorn to-many association: the categories sit in "data".
 */
data class BHCategories(
    val data: ArrayList<BHCategory>? = null
)
