package com.velvotia.serveturelibrary.jobsearch.server.rgs

import com.google.gson.annotations.SerializedName
import com.velvotia.serveturelibrary.jobsearch.model.rgs.RGSBranch
import com.velvotia.serveturelibrary.jobsearch.model.rgs.RGSExternalJob
import com.velvotia.serveturelibrary.jobsearch.model.rgs.RGSLoginResponse

import io.reactivex.Observable

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Retrofit endpoints for the RGS API, relative to the rgs_base_url credential. Every call after
 * authenticate sends the stored "Bearer <token>" value as the Authorization header.
 */
interface RGSNetworkInterface {

    /**
     * The body holds "username" and "password".
     */
    @POST("authenticate")
    fun authenticate(@Body credentials: Map<String, String?>): Observable<Response<RGSLoginResponse>>

    @POST("search")
    fun search(@Header("Authorization") token: String,
               @Body body: Map<String, @JvmSuppressWildcards Any?>,
               @Query("brandId") brandId: String?): Observable<Response<SearchResponse>>

    /**
     * The body holds "candidateERecruitId" and "positionERecruitId".
     */
    @POST("apply")
    fun apply(@Header("Authorization") token: String,
              @Body body: Map<String, @JvmSuppressWildcards Any?>,
              @Query("brandCode") brandCode: String?): Observable<Response<Void>>

    /**
     * radius is in miles.
     */
    @GET("branches/coordinates")
    fun getBranchesCoordinates(@Header("Authorization") token: String,
                               @Query("radius") radius: Int,
                               @Query("latitude") latitude: Double,
                               @Query("longitude") longitude: Double): Observable<Response<ArrayList<RGSBranch>>>

    @GET("branches/postalCode")
    fun getBranchesPostalCode(@Header("Authorization") token: String,
                              @Query("radius") radius: Int,
                              @Query("postalCode") postalCode: String): Observable<Response<ArrayList<RGSBranch>>>

    class SearchResponse(
        @SerializedName("SearchResults") val searchResults: ArrayList<RGSExternalJob>? = null
    )
}
