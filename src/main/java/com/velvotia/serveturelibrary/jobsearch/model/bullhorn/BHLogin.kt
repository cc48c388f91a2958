package com.velvotia.serveturelibrary.jobsearch.model.bullhorn

import com.google.gson.annotations.SerializedName

/**
 * Answer of the REST login. Both keys are named explicitly because the underscore policy of the
 * Bullhorn client would rename them.
 */
data class BHLogin(
    @SerializedName("BhRestToken") val bhRestToken: String? = null,
    @SerializedName("restUrl") val restUrl: String? = null
)
