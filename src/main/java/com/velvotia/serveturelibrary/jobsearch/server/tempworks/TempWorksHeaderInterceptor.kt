package com.velvotia.serveturelibrary.jobsearch.server.tempworks

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Adds the TempWorks token, Base64 of "AccountSID:AuthToken", as the x-tw-token header of every
 * request.
 */
class TempWorksHeaderInterceptor(private val headerToken: String?) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val builder = chain.request().newBuilder()
                .header("accept", "application/json")
        headerToken?.let { builder.header("x-tw-token", it) }
        return chain.proceed(builder.build())
    }
}
