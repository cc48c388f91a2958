package com.velvotia.serveturelibrary.jobsearch.model.rgs

/**
 * Answer of authenticate. Callers store the token as "Bearer <token>".
 */
data class RGSLoginResponse(
    val token: String? = null
)
