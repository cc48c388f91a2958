/*
 * Builds and caches a Retrofit client for the TempWorks service from credentials kept in companion
 * state. initializeTempWorksService reads the TempWorks entry of the API list, sets the base URL
 * and a Base64 header token, and drops any cached client; the interface getter then builds a
 * client on first use, adding TempWorksHeaderInterceptor with that token.
 */
package com.velvotia.serveturelibrary.jobsearch.server.tempworks

import android.util.Base64

import com.google.gson.FieldNamingPolicy
import com.google.gson.GsonBuilder
import com.velvotia.serveturelibrary.model.ApiInfo
import com.velvotia.serveturelibrary.server.StandInHost

import java.nio.charset.Charset

import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

class TempWorksServer {
    companion object {
        var tempWorksBaseUrl : String? = null
        var tempWorksHeaderToken : String? = null
        private var tempWorksNetworkInterface : TempWorksNetworkInterface? = null
        private val TEMPWORKS_URL_KEY = "URL"
        private val TEMPWORKS_AUTH_TOKEN_KEY = "AuthToken"
        private val TEMPWORKS_ACCOUNT_ID_KEY = "AccountSID"

        val `interface` : TempWorksNetworkInterface?
            get() {
                if(tempWorksNetworkInterface == null){
                    // Returns null until a URL has been set, trying the build again on each call.
                    if(tempWorksBaseUrl != null){
                        val gson = GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                                .setLenient()
                                .create()
                        // The token is handed to the interceptor when the client is built, so a
                        // new token takes effect only after initializeTempWorksService clears the
                        // cache.
                        val okHttpClient : OkHttpClient = OkHttpClient.Builder().addInterceptor(TempWorksHeaderInterceptor(tempWorksHeaderToken)).build()
                        val retrofit = Retrofit.Builder()
                                .client(okHttpClient)
                                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                                .addConverterFactory(GsonConverterFactory.create(gson))
                                .baseUrl(tempWorksBaseUrl!!)
                                .build()

                        tempWorksNetworkInterface = retrofit.create(TempWorksNetworkInterface::class.java)
                    }
                }
                return tempWorksNetworkInterface
            }

        fun initializeTempWorksService(apiInfoList: List<ApiInfo>?){
            tempWorksNetworkInterface = null
            if (apiInfoList != null) {
                for (api in apiInfoList){
                    // API id of TempWorks
                    if(api.apiId == 2){
                        var accountSID = ""
                        var authToken = ""
                        for (credential in api.credentials){
                            when(credential.fieldName){
                                TEMPWORKS_URL_KEY -> tempWorksBaseUrl = StandInHost.url("https://" + credential.fieldValue + "/", "tempworks")
                                TEMPWORKS_AUTH_TOKEN_KEY -> authToken = credential.fieldValue
                                TEMPWORKS_ACCOUNT_ID_KEY -> accountSID = credential.fieldValue
                            }
                        }
                        // Encodes accountSID:authToken in the platform default charset as one line
                        // with no breaks; a missing key leaves its part empty.
                        tempWorksHeaderToken = Base64.encodeToString((accountSID + ":" + authToken)
                                .toByteArray(charset = Charset.defaultCharset()), Base64.NO_WRAP)
                    }
                }
            }
        }

    }
}
