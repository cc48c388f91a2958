/*
 * Chooses the job-search backend from the app id's AppName, sets up that backend's service from
 * the ApiInfo list, and signs in to it. Bullhorn apps sign in through a chain of three calls: an
 * OAuth authorize request whose redirect Location carries a code, an exchange of that code for an
 * access token, and a REST login whose session token, URL and expiry go into DataManager. RGS apps
 * post the stored credentials and keep the returned bearer token, while TempWorks apps are only
 * set up. authenticateJobSearchServers joins whichever sign-in streams exist into one emission of
 * responses.
 */
package com.velvotia.serveturelibrary.jobsearch.server

import android.net.Uri
import com.velvotia.serveturelibrary.jobsearch.model.bullhorn.BHLogin
import com.velvotia.serveturelibrary.jobsearch.model.rgs.RGSLoginResponse
import com.velvotia.serveturelibrary.jobsearch.server.bullhorn.BullhornServer
import com.velvotia.serveturelibrary.jobsearch.server.rgs.RGSServer
import com.velvotia.serveturelibrary.jobsearch.server.tempworks.TempWorksServer
import com.velvotia.serveturelibrary.model.ApiInfo
import com.velvotia.serveturelibrary.util.AppConfig
import com.velvotia.serveturelibrary.util.AppName
import com.velvotia.serveturelibrary.util.Config
import com.velvotia.serveturelibrary.util.DataManager
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import retrofit2.Response
import java.util.Calendar
import java.util.HashMap

class ServerInitializer {
    companion object {

        const val TEMPWORKS_API_ID = 2
        const val BULLHORN_API_ID = 4
        const val RGS_API_ID = 5

        fun initializeJobSearchServers(apis: List<ApiInfo>?) {
            val appName = AppConfig.getAppName(Config.getInstance().appId)
            when (appName) {
                AppName.coregroup, AppName.gigworkx, AppName.pridestaffEdge, AppName.rphOnTheGo, AppName.jobPro, AppName.gospindle, AppName.oppengine, AppName.archworks -> {
                    // For the Bullhorn apps a null list throws here, and an empty list skips both
                    // setup and sign-in.
                    if (apis!!.size != 0) {
                        BullhornServer.initializeBullhornService(apis)
                        authenticateBullHorn()
                    }
                }
                AppName.hiredynamics -> {
                    TempWorksServer.initializeTempWorksService(apis)
                }
                AppName.staffmark -> {
                    RGSServer.initializeRGSService(apis)
                    authenticateRGS()
                }
                else -> {}
            }
        }

        /**
         * The sign-in methods return null when there is nothing to do, so the list holds only
         * streams that will actually run.
         */
        fun authenticateJobSearchServers(apis: List<ApiInfo>?) : Observable<List<Response<*>>> {
            val observableList : MutableList<Observable<*>> = mutableListOf()

            val appName = AppConfig.getAppName(Config.getInstance().appId)
            when (appName) {
                AppName.coregroup, AppName.gigworkx, AppName.pridestaffEdge, AppName.rphOnTheGo, AppName.jobPro, AppName.gospindle, AppName.oppengine, AppName.archworks -> {
                    authenticateBullHorn()?.let { observableList.add(it) }
                }
                AppName.staffmark -> {
                    authenticateRGS()?.let { observableList.add(it) }
                }
                else -> {}
            }

            // zip waits for one item from every source before it emits. With no sources it would
            // never emit, so a single empty list is returned instead. For example, a Bullhorn app
            // whose stored token is still valid gets null from authenticateBullHorn and receives
            // an empty list right away.
            return if (observableList.isNotEmpty()) {
                // zip hands back an Array<out Any>, so each element is cast back to Response to
                // build the typed list.
                Observable.zip(observableList, { t: Array<out Any> ->
                    val list: List<Response<*>> = t.asList().map {
                        it as Response<*>
                    }
                    list
                })
            } else {
                Observable.just(mutableListOf())
            }
        }

        private fun authenticateRGS(): Observable<Response<RGSLoginResponse>>? {

            // The values may be null, since they are read straight from the RGS server fields.
            val params = HashMap<String, String?>()
            params["username"] = RGSServer.RGSUsername
            params["password"] = RGSServer.RGSPassword

            // Without a network interface no request can be built, so null is returned and the
            // caller adds nothing.
            return if (RGSServer.RGSNetworkInterface != null) {
                // The token is saved as "Bearer <token>" only when the body carries one, and the
                // response is passed on either way.
                RGSServer.RGSNetworkInterface?.authenticate(params)?.subscribeOn(Schedulers.io())?.observeOn(AndroidSchedulers.mainThread())
                        ?.doOnNext { response -> response.body()?.token?.let { DataManager.putStringValueWithKey("RGSToken", "Bearer $it") } }
            } else null
        }

        // Authorize, exchange the returned code for a token, then log in with that token
        private fun authenticateBullHorn(): Observable<Response<BHLogin>>? {

            val bhTokenExpires = DataManager.longValueWithKey("BHTokenExpireDate")
            val calendar = Calendar.getInstance()

            // A new sign-in runs only when the current time in milliseconds has reached the stored
            // expiry. Before that the method returns null.
            return if (calendar.time.time >= bhTokenExpires) {
                return BullhornServer.getBullHornAuthNetworkInterface().oAuthUser(BullhornServer.ClientID, BullhornServer.APIUsername, BullhornServer.APIPassword, "code", "Login")
                        .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                        .flatMap { response ->

                            val stringHeaders = response.headers().toString()
                            // The authorize call answers with a redirect, and the code needed for
                            // the token exchange is a query parameter of its Location header.
                            val location = response.raw().header("Location")

                            val intresseedResponse = Uri.parse(location).getQueryParameter("code")

                            val returnlet = intresseedResponse?.let {
                                // The code is exchanged for an access token with the client
                                // secret, using the "authorization_code" grant.
                                val response1 = BullhornServer.getBullHornAuthNetworkInterface().getToken(it, BullhornServer.ClientID, BullhornServer.ClientSecret, "authorization_code")
                                        .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                                        .flatMap { token ->

                                            if (token.isSuccessful) {
                                                val bullHornToken = token.body()
                                                if (bullHornToken?.access_token != null) {
                                                    val accessToken = token.body()!!.access_token!!
                                                    // The login takes the access token, version "2.0"
                                                    // and a session length of 2880.
                                                    return@flatMap BullhornServer.getBullHornLoginNetworkInterface().login(accessToken, "2.0", 2880)
                                                            .subscribeOn(Schedulers.io())
                                                            .observeOn(AndroidSchedulers.mainThread())
                                                            .doOnNext { login -> login.body()?.bhRestToken?.let {
                                                                // Kept as BHPresenter keeps it: the session lasts 2880 minutes
                                                                DataManager.putStringValueWithKey("BHToken", it)
                                                                // The REST URL returned with the session token is
                                                                // stored next to it, for later calls.
                                                                DataManager.putStringValueWithKey("BHRestUrl", login.body()!!.restUrl)
                                                                // The expiry is now plus 2880 × 60 × 1000 =
                                                                // 172,800,000 ms, which is 48 hours.
                                                                DataManager.putLongValueWithKey("BHTokenExpireDate", Calendar.getInstance().timeInMillis + 2880 * 60 * 1000L)
                                                            } }
                                                }
                                            }
                                            // This is reached only when the token call failed or
                                            // returned no access_token, and it ends the stream
                                            // with that response's HTTP message.
                                            throw Throwable(token.message())
                                        }
                                return@let response1
                            }
                            return@flatMap returnlet
                        }
            } else null
        }
    }
}
