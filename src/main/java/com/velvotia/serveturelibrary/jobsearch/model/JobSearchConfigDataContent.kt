/*
 * Wraps the list of filter configs; the list is null when absent.
 */
package com.velvotia.serveturelibrary.jobsearch.model

data class JobSearchConfigDataContent(
        val filters: List<JobSearchConfig>?
)
