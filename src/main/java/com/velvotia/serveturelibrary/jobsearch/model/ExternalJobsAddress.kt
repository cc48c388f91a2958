package com.velvotia.serveturelibrary.jobsearch.model

import com.google.gson.annotations.SerializedName

/**
 * Nested address of a TempWorks job. Its values take precedence over the flat fields of
 * ExternalJob.
 */
data class ExternalJobsAddress(
    @SerializedName("municipality") val municipality: String? = null,
    @SerializedName("region") val region: String? = null,
    @SerializedName("postalCode") val postalCode: String? = null
)
