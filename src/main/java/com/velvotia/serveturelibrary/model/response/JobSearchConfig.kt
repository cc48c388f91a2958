/*
 * Holds a nullable list of filters, each an attribute with search value and field.
 */
package com.velvotia.serveturelibrary.model.response

data class JobSearchConfig(
    val filters: List<JobSearchConfigFilter>?
) {
    data class JobSearchConfigFilter(
        val attribute: String,
        val search_value: String,
        val search_field: String
    )
}
