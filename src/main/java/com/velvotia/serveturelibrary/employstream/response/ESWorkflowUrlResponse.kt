/*
 * Gson reads the start_signing_url JSON field into this holder; the field is nullable.
 */
package com.velvotia.serveturelibrary.employstream.response

import com.google.gson.annotations.SerializedName

class ESWorkflowUrlResponse(
    @SerializedName("start_signing_url")
    val signingUrl: String? = null
)
