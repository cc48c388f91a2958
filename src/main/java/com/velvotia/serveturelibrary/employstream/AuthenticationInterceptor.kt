/*
 * Sends each request as is. When the server answers 401 or 403, it fetches a new token with the
 * client credentials, saves it through DataManager and repeats the request once with an
 * Authorization header.
 */
package com.velvotia.serveturelibrary.employstream

import com.velvotia.serveturelibrary.util.DataManager
import okhttp3.Interceptor
import okhttp3.Response

class AuthenticationInterceptor(private val authService: EmployStreamAuthNetworkInterface,
                                private val clientId: String,
                                private val clientSecret: String,
                                private val audience: String,
                                private val grantType: String) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        var request = chain.request()
        var response = chain.proceed(request)
        if (response.code() == 401 || response.code() == 403) {
            val params = hashMapOf("client_id" to clientId,
                    "client_secret" to clientSecret,
                    "audience" to audience,
                    "grant_type" to grantType)

            // Runs synchronously on the interceptor's thread. If this call fails or returns no
            // body, the original 401 or 403 response is returned.
            val authResponse = authService.getAuthToken(params).execute()
            if (authResponse.isSuccessful) {
                val auth = authResponse.body()
                auth?.let {
                    val accessToken = auth.accessToken
                    val expiresIn = auth.expiresIn
                    val type = auth.tokenType
                    // For example, expiresIn 3600 stores the current time plus 3,600,000 ms.
                    DataManager.putStringValueWithKey("ESApiTokenKey", "Bearer " + accessToken)
                    // expiresIn is stored as an absolute time in milliseconds since the epoch.
                    DataManager.putLongValueWithKey("ESApiTokenExpirationKey", System.currentTimeMillis() + expiresIn * 1000L)
                    request = request.newBuilder().header("Authorization", type + " " + accessToken).method(request.method(), request.body()).build()
                    // The first response is closed before proceeding again so its connection is
                    // released. The retried response is returned even if it is another 401 or 403.
                    response.close()
                    response = chain.proceed(request)
                }
            }
        }

        return response
    }
}
