package com.velvotia.serveturelibrary.jobsearch.server.bullhorn

import io.reactivex.Observable

import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Retrofit endpoints for the BullHorn OAuth server, relative to "https://<BHAuthURL>/oauth/".
 */
interface BullHornAuthNetworkInterface {

    /**
     * The server answers with a redirect whose Location header carries the authorization code in
     * its "code" query parameter. The client does not follow redirects, so the 3xx response itself
     * reaches the caller.
     */
    @GET("authorize")
    fun oAuthUser(@Query("client_id") clientId: String,
                  @Query("username") username: String,
                  @Query("password") password: String,
                  @Query("response_type") responseType: String,
                  @Query("action") action: String): Observable<Response<Void>>

    /**
     * Exchanges the authorization code for an access token.
     */
    @POST("token")
    fun getToken(@Query("code") code: String,
                 @Query("client_id") clientId: String,
                 @Query("client_secret") clientSecret: String,
                 @Query("grant_type") grantType: String): Observable<Response<BHToken>>

    /**
     * The property keeps the JSON key's own name, access_token.
     */
    class BHToken(val access_token: String? = null)
}
