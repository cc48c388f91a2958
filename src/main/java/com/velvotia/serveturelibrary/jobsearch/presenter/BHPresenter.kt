/*
 * Builds Bullhorn job search query strings and runs the login chain that ends with a stored REST
 * token. createFullQueryString joins a title query, a filter from config (with CURDATE
 * placeholders turned into dates) and an optional state clause set beforehand through
 * setCurrentRegion. initBullhornService sets up BullhornServer, then oAuthUser yields a code,
 * getToken trades it for an access token, and bullHornLogin trades that for a REST token saved
 * through DataManager. filterListByDate keeps Bullhorn jobs dated within the last 60 days.
 */
package com.velvotia.serveturelibrary.jobsearch.presenter

import android.net.Uri
import android.util.Log

import com.velvotia.serveturelibrary.jobsearch.model.BaseJobSearchItem
import com.velvotia.serveturelibrary.jobsearch.model.bullhorn.BHExternalJob
import com.velvotia.serveturelibrary.jobsearch.server.bullhorn.BullhornServer
import com.velvotia.serveturelibrary.model.ApiInfo
import com.velvotia.serveturelibrary.util.Config
import com.velvotia.serveturelibrary.util.DataManager

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList
import java.util.Calendar
import java.util.Date

import org.joda.time.DateTime

class BHPresenter {
    /**
     * Read by createFullQueryString; while the code is null no state clause is added, so
     * setCurrentRegion must run first to limit results by state.
     */
    private var currentStateCode: String? = null
    private var currentStateName: String? = null

    fun setCurrentRegion(region: String, currentStateName: String) {
        this.currentStateCode = region
        this.currentStateName = currentStateName
    }

    private fun createTitleQuery(textSearch: String): String {
        var titleQuery = ""
        if (textSearch != "All Jobs") {
            // escape backslashes and quotes so user input stays inside the quoted terms
            val escapedSearch = textSearch.replace("\\", "\\\\").replace("\"", "\\\"")
            // Example: "nurse night" splits to ["nurse", "night"], joins to "nurse AND
            // title:night", gives orQuery " AND title:nurse AND title:night*", and substring(5)
            // drops the leading " AND ", so the result is "title:nurse AND title:night*" in
            // quotes, OR id:"nurse night".
            val list = escapedSearch.split(" ")
            if (list.isNotEmpty()) {
                val titles = list.joinToString(" AND title:")
                val orQuery = " AND title:$titles*"
                titleQuery = "\"${orQuery.substring(5)}\" OR id:\"${escapedSearch}\""
            }
        }
        return titleQuery
    }

    fun createFullQueryString(textSearch: String, showRemoteJobs: Boolean): String {
        val titleQuery = createTitleQuery(textSearch)

        // Matches either the quoted state code or the unquoted state name.
        val BHStateQuery =
            if (currentStateCode != null) {
                "(address.state:\"$currentStateCode\" OR address.state:${currentStateName})"
            } else {
                ""
            }


        // Uses the "bh_job_search_filter" general entry from config when present; otherwise the
        // default allows only public, open, non-deleted jobs.
        val BHJobSearchFilter = if (Config.getInstance().defaultInitialDataResponse != null &&
            Config.getInstance().defaultInitialDataResponse.getGeneralName(
                "bh_job_search_filter"
            ) != null
        ) {
            convertBHJobSearchFilter(
                Config.getInstance().defaultInitialDataResponse.getGeneralName(
                    "bh_job_search_filter"
                ).data_content
            )
        } else {
            "isPublic:1 AND isDeleted:0 AND isOpen:1"
        }

        // Empty parts are dropped so no dangling AND is left; for "All Jobs" the title query is
        // empty.
        var queryString = listOf(
            titleQuery,
            BHJobSearchFilter,
            BHStateQuery
        ).filter { it.isNotEmpty() }.joinToString(" AND ")

        // Remote jobs are those with no address.state value; they keep the same title and filter
        // but replace the state clause, giving "(A AND B AND C) OR (A AND B AND NOT
        // address.state:[* TO *])".
        if (showRemoteJobs) {
            val remoteJobsQuery = listOf(
                titleQuery,
                BHJobSearchFilter,
                "NOT address.state:[* TO *]"
            ).filter { it.isNotEmpty() }.joinToString(" AND ")


            queryString = listOf(
                "($queryString)",
                "($remoteJobsQuery)"
            ).joinToString(" OR ")
        }

        return queryString
    }

    private fun convertBHJobSearchFilter(bhJobSearchFilter: String): String {
        // Example: "dateAdded:[|*CURDATE -30*| TO *]" splits on "|*" into "dateAdded:[" and
        // "CURDATE -30*| TO *]"; the second piece yields offset -30, and its "CURDATE -30*|"
        // prefix is replaced by that date as yyyyMMdd, so the joined result is "dateAdded:[<date>
        // TO *]".
        val testing = bhJobSearchFilter.split("|*").toMutableList()
        for (i in testing.indices) {
            if (testing[i].contains("CURDATE", true)) {
                val now = DateTime.now()
                var daysToAdd: Int
                try {
                    daysToAdd = testing[i].subSequence(0, testing[i].indexOf("*|"))
                        .removePrefix("CURDATE").toString().removePrefix(" ").toInt()
                } catch (e: NumberFormatException) {
                    e.printStackTrace()
                    daysToAdd = 0
                }

                val newDate = now.plusDays(daysToAdd).toString("yyyyMMdd")

                testing[i] = testing[i].replace(
                    testing[i].subSequence(
                        0,
                        testing[i].indexOf("|") + 1
                    ).toString(), newDate, true
                )
            }
        }
        return testing.joinToString("")
    }

    fun filterListByDate(externalJobs: ArrayList<BaseJobSearchItem>): ArrayList<BaseJobSearchItem> {
        val tempList: ArrayList<BaseJobSearchItem> = ArrayList()
        val dates = getDates()

        for (job in externalJobs) {
            if (job is BHExternalJob) {
                // When customDate1 is set, the let yields Unit, so dateAdded is checked only when
                // customDate1 is null. Jobs with both dates null, and items that are not
                // BHExternalJob, are dropped.
                job.customDate1?.let {
                    // Compared with the cutoff in epoch milliseconds; a job dated exactly at the
                    // cutoff is excluded.
                    if (it > dates.second.time) {
                        tempList.add(job)
                    }
                } ?: job.dateAdded?.let {
                    if (it > dates.second.time) {
                        tempList.add(job)
                    }
                }
            }
        }
        return tempList
    }

    /**
     * Returns (now, now minus 60 days); the second value is the cutoff for filterListByDate.
     */
    private fun getDates(): Pair<Date, Date> {
        val c = Calendar.getInstance()
        val toDate = c.time

        val c2 = Calendar.getInstance()
        c2.add(Calendar.DAY_OF_MONTH, -60)
        val fromDate = c2.time

        return Pair(toDate, fromDate)

    }

    /**
     * Runs only when BHAuthURL is set. The response type "code" makes the server answer with a
     * redirect that carries the authorization code.
     */
    private fun setInitialDataForBullHorn() {
        BullhornServer.BHAuthURL?.also {
            BullhornServer.getBullHornAuthNetworkInterface().let {
                it.oAuthUser(
                    BullhornServer.ClientID,
                    BullhornServer.APIUsername, BullhornServer.APIPassword,
                    "code", "Login"
                )
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                        {
                            // The code is read from the query string of the redirect's Location
                            // header.
                            val authCode = Uri.parse(it.raw().header("Location"))
                                .getQueryParameter("code")
                            getToken(authCode)
                            Log.d("Bullhorn oauth header", "received")
                        },
                        { error ->
                            error.printStackTrace()
                        }
                    )
            }
        }
    }

    /**
     * Uses the authorization_code grant. A failed or empty response ends the chain with nothing
     * stored.
     */
    private fun getToken(code: String?) {
        BullhornServer.getBullHornAuthNetworkInterface().let {
            it.getToken(
                code!!, BullhornServer.ClientID, BullhornServer.ClientSecret,
                "authorization_code"
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { response ->
                        if (response.isSuccessful && response.body() != null) {
                            val bhToken = response.body()!!.access_token
                            bullHornLogin(bhToken)
                            Log.d("Bullhorn accessToken: ", "received")
                        }
                    },
                    { error ->
                        error.printStackTrace()
                    }
                )
        }
    }

    private fun bullHornLogin(accessToken: String?) {
        val clientVersion = "2.0"
        val clientTTL = 2880
        BullhornServer.getBullHornLoginNetworkInterface().let {
            it.login(accessToken!!, clientVersion, clientTTL)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { response ->
                        if (response.isSuccessful and (response.body() != null)) {
                            val bhRestToken = response.body()!!.bhRestToken

                            // The expiry is computed on the device when the login response
                            // arrives: 2880 × 60 = 172800 seconds, which is 48 hours.
                            val expiryTime = Calendar.getInstance().also { time ->
                                time.add(Calendar.SECOND, clientTTL * 60)
                            }

                            // These three keys hold the token, the REST base URL and its expiry in
                            // epoch milliseconds.
                            DataManager.putStringValueWithKey("BHToken", bhRestToken)
                            DataManager.putStringValueWithKey("BHRestUrl", response.body()!!.restUrl)
                            DataManager.putLongValueWithKey("BHTokenExpireDate", expiryTime.time.time)
                            Log.d("Bullhorn BhRestToken: ", "stored")
                        }
                    },
                    { error ->
                        error.printStackTrace()
                    }
                )
        }
    }

    /**
     * Returns at once; the token is stored later on the main thread, when the chained network
     * calls finish.
     */
    fun initBullhornService(apiInfoList: List<ApiInfo>) {
        BullhornServer.initializeBullhornService(apiInfoList)
        setInitialDataForBullHorn()
    }

    /**
     * Comma-separated field list with no spaces.
     */
    fun createFieldsString() = "id,title,publicDescription,startDate,dateEnd,dateAdded,payRate," +
            "customDate1,address,categories,isDeleted,customText1"
}
