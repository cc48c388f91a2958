package com.velvotia.serveturelibrary.jobsearch.server.bullhorn

import com.velvotia.serveturelibrary.jobsearch.model.bullhorn.BHLogin

import io.reactivex.Observable

import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * Retrofit endpoint for the BullHorn REST login, relative to "https://<BHRestURL>/rest-services/".
 */
interface BullHornLoginNetworkInterface {

    /**
     * Trades an OAuth access token for a BhRestToken and the restUrl that the search calls use.
     * ttl is the session length in minutes.
     */
    @GET("login")
    fun login(@Query("access_token") accessToken: String,
              @Query("version") version: String,
              @Query("ttl") ttl: Int): Observable<Response<BHLogin>>
}
