/*
 * Sets up Retrofit clients for the EmployStream auth and REST services and keeps an access token
 * for them. The companion's init block builds the auth client as soon as the class is first used.
 * initializeESService then reads credentials and the REST base URL from the matching mobile
 * partner. If no token is stored, it requests one and saves it with an absolute expiry through
 * DataManager. The REST interface is built lazily and only once a non-empty base URL exists, so
 * initializeESService must have run first or the getter returns null.
 */
package com.velvotia.serveturelibrary.employstream

import com.google.gson.FieldNamingPolicy
import com.google.gson.GsonBuilder
import com.itkacher.okhttpprofiler.OkHttpProfilerInterceptor
import com.velvotia.serveturelibrary.model.response.MobilePartner
import com.velvotia.serveturelibrary.server.StandInHost
import com.velvotia.serveturelibrary.util.DataManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.Calendar
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

class EmployStreamServer {
    companion object {
        /**
         * Assigned in init before any companion member can be used, which is why it can be
         * non-null without an initializer.
         */
        private var employStreamAuthNetworkInterface : EmployStreamAuthNetworkInterface
        /**
         * Cached REST interface; null until the getter first sees a non-empty REST_BASEURL.
         */
        private var employStreamRestNetworkInterface : EmployStreamRestNetworkInterface? = null

        private val AUTH_BASEURL = "https://employstreamapi.auth0.com"
        /**
         * Only the partner with this id supplies EmployStream credentials.
         */
        private val ES_MOBILE_PARTNER_ID = 1
        /**
         * An empty string means no partner has configured a base URL yet, and the REST getter
         * checks for it.
         */
        private var REST_BASEURL = ""
        private var clientId : String = ""
        private var clientSecret : String = ""
        private var audience : String = ""
        private var grantType : String = ""

        init {
            // initialize employstream auth service
            val builder = Retrofit.Builder()
            val httpClient = OkHttpClient.Builder()
            // auth requests and responses carry the client secret and tokens, so bodies are not logged
            val logging = HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.HEADERS)
            val client = httpClient
                .addInterceptor(logging)
                .followRedirects(false)
                .build()
            val authRetrofit = builder
                .client(client)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(
                    GsonBuilder()
                        .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                        .setLenient().create()))
                .baseUrl(StandInHost.url(AUTH_BASEURL, "employstream"))
                .build()
            employStreamAuthNetworkInterface = authRetrofit.create(EmployStreamAuthNetworkInterface::class.java)
        }

        val employStreamRestInterface : EmployStreamRestNetworkInterface?
            get() {
                // The client is built at most once: after it is cached, later changes to the
                // credentials or the base URL do not reach it.
                if (employStreamRestNetworkInterface == null && REST_BASEURL != "") {
                    val gson = GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).setLenient().create()
                    val logging = HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.NONE)
                    // The interceptor gets the auth interface and a copy of the current credential
                    // values, so those values must be set before this first access.
                    val client = OkHttpClient.Builder()
                        .addInterceptor(logging)
                        .addInterceptor(OkHttpProfilerInterceptor()) // enable queries log
                        .addInterceptor(AuthenticationInterceptor(
                            employStreamAuthNetworkInterface,
                            clientId,
                            clientSecret,
                            audience,
                            grantType
                        ))
                        .followRedirects(false)
                        .build()

                    val retrofit = Retrofit.Builder()
                        .client(client)
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .addConverterFactory(GsonConverterFactory.create(gson))
                        .baseUrl(StandInHost.url(REST_BASEURL, "employstream"))
                        .build()
                    employStreamRestNetworkInterface = retrofit.create(EmployStreamRestNetworkInterface::class.java)
                }
                return employStreamRestNetworkInterface
            }

        /**
         * A null list, or a list with no matching partner, leaves all credentials and the base URL
         * unchanged.
         */
        fun initializeESService(mobilePartners: List<MobilePartner>?) {
            if (mobilePartners != null) {
                for (partner in mobilePartners) {
                    // If several entries match, each one overwrites the fields, and the last one
                    // wins.
                    if (partner.partnerId == ES_MOBILE_PARTNER_ID && partner.partnerInfo != null) {
                        // Each of these keys must be present as a String, otherwise the cast
                        // throws.
                        clientId = partner.partnerInfo["client_id"] as String
                        clientSecret = partner.partnerInfo["client_secret"] as String
                        audience = partner.partnerInfo["audience"] as String
                        grantType = partner.partnerInfo["grant_type"] as String
                        REST_BASEURL = partner.partnerInfo["custom_url"] as String
                        authenticateESService(clientId, clientSecret, audience, grantType)
                    }
                }
            }
        }

        /**
         * True only when the stored token is neither null nor empty and an expiry time is
         * recorded.
         */
        fun isEmployStreamServerHasTokens() =
            DataManager.stringValueWithKey("ESApiTokenKey")!=null
                && DataManager.stringValueWithKey("ESApiTokenKey")!=""
                && DataManager.longValueWithKey("ESApiTokenExpirationKey")!=0.toLong()

        /**
         * A missing expiry of 0 counts as not expired, so this returns false when no token was
         * ever saved.
         */
        fun isEmployStreamServerExpired() : Boolean {
            return when (
                DataManager.longValueWithKey("ESApiTokenExpirationKey")!=0.toLong()
            ) {
                true -> {
                    // need to check expire time
                    val expiresAt = DataManager.longValueWithKey(
                        "ESApiTokenExpirationKey")
                    // For example, an expiry of 1,000 ms against a current time of 1,500 ms
                    // returns true.
                    return expiresAt!! <= Calendar.getInstance().time.time
                }
                false -> false
            }
        }
        private fun authenticateESService(clientId : String, clientSecret : String, audience : String, grantType : String){
            // A stored but expired token still counts as present here, so no new token is
            // requested.
            if (!isEmployStreamServerHasTokens()) {
                val map = hashMapOf(
                    "client_id" to clientId,
                    "client_secret" to clientSecret,
                    "audience" to audience,
                    "grant_type" to grantType
                )

                // The request runs on the IO scheduler and the result is handled on the Android
                // main thread. Failures are only printed.
                employStreamAuthNetworkInterface.getAuthTokenRx(map)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                        { response ->
                            if (response.isSuccessful) {
                                val authResponse = response.body()
                                authResponse?.let {
                                    // The "Bearer " prefix is stored with the token, so the saved
                                    // value is ready to use as a header value.
                                    DataManager.putStringValueWithKey(
                                        "ESApiTokenKey",
                                        "Bearer " + authResponse.accessToken)
                                    // expiresIn is stored as an absolute time in milliseconds since the epoch.
                                    DataManager.putLongValueWithKey(
                                        "ESApiTokenExpirationKey",
                                                                    Calendar.getInstance().time.time + authResponse.expiresIn * 1000L)
                                }
                            }
                        },
                        { error ->
                            error.printStackTrace()
                        }
                    )
            }
        }
    }
}
