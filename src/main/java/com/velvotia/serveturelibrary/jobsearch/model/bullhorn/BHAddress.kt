package com.velvotia.serveturelibrary.jobsearch.model.bullhorn

/**
 * Address of a Bullhorn job order.
 */
data class BHAddress(
    val city: String? = null,
    val state: String? = null,
    val zip: String? = null
)
