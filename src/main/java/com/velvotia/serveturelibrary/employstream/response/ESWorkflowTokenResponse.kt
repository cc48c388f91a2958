/*
 * Gson fills this holder from JSON with access_token, applicant_id and expiration; only the token
 * is nullable.
 */
package com.velvotia.serveturelibrary.employstream.response

import com.google.gson.annotations.SerializedName

class ESWorkflowTokenResponse(
    @SerializedName("access_token")
    val accessToken: String? = null,
    @SerializedName("applicant_id")
    val applicantId: Int,
    @SerializedName("expiration")
    val expiration: String
)
