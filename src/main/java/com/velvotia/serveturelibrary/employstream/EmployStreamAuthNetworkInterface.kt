package com.velvotia.serveturelibrary.employstream

import io.reactivex.Observable
import retrofit2.Call
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * The auth0 client-credentials token endpoint. The body holds client_id, client_secret, audience
 * and grant_type.
 */
interface EmployStreamAuthNetworkInterface {

    /**
     * Synchronous use from AuthenticationInterceptor.
     */
    @POST("oauth/token")
    fun getAuthToken(@Body params: Map<String, String>) : Call<AuthResponse>

    @POST("oauth/token")
    fun getAuthTokenRx(@Body params: Map<String, String>) : Observable<Response<AuthResponse>>

    /**
     * Keys follow the underscore policy: access_token, expires_in (seconds) and token_type.
     */
    class AuthResponse(
        val accessToken: String? = null,
        val expiresIn: Long = 0,
        val tokenType: String? = null
    )
}
