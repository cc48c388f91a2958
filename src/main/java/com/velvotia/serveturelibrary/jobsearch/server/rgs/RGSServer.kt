/*
 * Builds and caches a Retrofit client for the RGS job service, with the credentials and base URL
 * kept in shared companion state. initializeRGSService must run first: it copies the RGS entry of
 * the API list into that state and drops any cached client, and the RGSNetworkInterface getter
 * then builds a client on its next use. Responses go through a custom Gson deserializer that,
 * besides the normal job fields, copies the raw JSON values named by the job search config filters
 * into each job's extraFieldsForFilters map.
 */
package com.velvotia.serveturelibrary.jobsearch.server.rgs

import com.google.gson.FieldNamingPolicy
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.velvotia.serveturelibrary.jobsearch.model.rgs.RGSExternalJob
import com.velvotia.serveturelibrary.model.ApiInfo
import com.velvotia.serveturelibrary.model.response.JobSearchConfig
import com.velvotia.serveturelibrary.server.StandInHost
import com.velvotia.serveturelibrary.util.Config

import java.lang.reflect.Type
import java.util.LinkedHashMap
import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

class RGSServer {
    companion object {
        private val DEBUG_PROXY_SERVER_URL = "https://api.proxy-server.example/"
        var RGSUsername: String? = null
        private val RGSUsernameKey = "rgs_username"
        var RGSPassword: String? = null
        private val RGSPasswordKey = "rgs_password"
        private val RGSbaseUrlKey = "rgs_base_url"
        var RGSbaseUrl = ""
        internal val gson = Gson()
        internal val jobSearchFilters: List<JobSearchConfig.JobSearchConfigFilter>?

        init {
            val data = Config.getInstance().defaultInitialDataResponse.getGeneralName("job_search_config")
            val config = gson.fromJson(data?.data_content, JobSearchConfig::class.java)
            jobSearchFilters = config?.filters
        }

        private var rgsNetworkInterface: RGSNetworkInterface? = null

        val RGSNetworkInterface:RGSNetworkInterface?
            get() {
                if (rgsNetworkInterface == null) {

                    // While no base URL is set the getter returns null, and it tries the build
                    // again on every later call.
                    if(RGSbaseUrl.length > 0) {
                        // This local Gson, with the job deserializer registered, decodes
                        // responses; it shadows the companion gson used inside the deserializer.
                        val gson = GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                                .setLenient()
                                .registerTypeAdapter(RGSExternalJob::class.java,getRGSJobDeserializer())
                                .create()
                        val clientBuilder = OkHttpClient.Builder()
                        val logging = HttpLoggingInterceptor()
                        logging.level = HttpLoggingInterceptor.Level.NONE
                        // With redirects turned off, 3xx responses come back to the caller instead
                        // of being followed. The NONE logging level writes nothing to the log.
                        val okHttpClient = clientBuilder.addInterceptor(logging).followRedirects(false).connectTimeout(25, TimeUnit.SECONDS).readTimeout(25, TimeUnit.SECONDS).writeTimeout(25, TimeUnit.SECONDS).build()

                        val retrofit = Retrofit.Builder()
                                .client(okHttpClient)
                                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                                .addConverterFactory(GsonConverterFactory.create(gson))
                                .baseUrl(StandInHost.url(RGSbaseUrl, "rgs"))
                                .build()

                        rgsNetworkInterface = retrofit!!.create(com.velvotia.serveturelibrary.jobsearch.server.rgs.RGSNetworkInterface::class.java)
                    }
                }
                return rgsNetworkInterface
            }

        /**
         * Clears the cached client first so the next getter call rebuilds it with the URL set
         * here. Only entries with apiId 5 are read; credentials with no field name are skipped, a
         * repeated key overwrites the earlier value, and a key not found keeps its previous value.
         */
        fun initializeRGSService(apiInfoList: List<ApiInfo>?) {
            rgsNetworkInterface = null
            if (apiInfoList != null) {
                for (api in apiInfoList) {
                    // API id of RGS
                    if (api.apiId == 5) {
                        for (credential in api.credentials) {
                            val fieldName = credential.fieldName ?: continue
                            when (fieldName) {
                                RGSUsernameKey -> RGSUsername = credential.fieldValue
                                RGSPasswordKey -> RGSPassword = credential.fieldValue
                                RGSbaseUrlKey -> RGSbaseUrl = credential.fieldValue
                            }
                        }
                    }
                }
            }
        }

        private fun getRGSJobDeserializer() : JsonDeserializer<RGSExternalJob>{
            return object : JsonDeserializer<RGSExternalJob> {
                override fun deserialize(json: JsonElement, typeOfT: Type?, context: JsonDeserializationContext?): RGSExternalJob{
                    // Decodes with the plain companion Gson rather than the Gson this adapter is
                    // registered on, which would call this deserializer again without end.
                    val job = gson.fromJson(json, RGSExternalJob::class.java)
                    val jsonObject = json.asJsonObject
                    val extraFields = LinkedHashMap<String, String>()
                    // Only filter fields present in the JSON are added, in filter order; for
                    // filters on city and pay and a job holding only city, the map gets the single
                    // key city.
                    jobSearchFilters?.forEach {
                        jsonObject.get(it.search_field)?.let { element ->
                            extraFields[it.search_field] = getJsonElementAsString(element)
                        }
                    }
                    job.extraFieldsForFilters = extraFields
                    return job
                }
            }
        }

        /**
         * Both branches yield the element's JSON text, so a string keeps its quote marks: abc
         * becomes "abc" with the quotes, while the number 5 becomes 5.
         */
        internal fun getJsonElementAsString(element: JsonElement): String {
            return if(element.isJsonPrimitive) {
                element.asJsonPrimitive.toString()
            } else element.toString()
        }
    }
}
