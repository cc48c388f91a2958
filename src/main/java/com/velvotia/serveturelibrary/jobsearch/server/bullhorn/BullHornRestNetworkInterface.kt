/*
 * Declares the Retrofit endpoints for the Bullhorn REST API: searching job orders and job
 * submissions, reading one job order, and writing job submissions. Every call takes the session
 * token in the BhRestToken header and returns an RxJava Observable of the raw Retrofit Response,
 * so callers check status codes themselves.
 */
package com.velvotia.serveturelibrary.jobsearch.server.bullhorn

import com.velvotia.serveturelibrary.jobsearch.model.bullhorn.BHJobDetailsResponse
import com.velvotia.serveturelibrary.jobsearch.model.bullhorn.BHJobSearchResponse
import com.velvotia.serveturelibrary.jobsearch.model.bullhorn.BHJobSubmissionResponse

import io.reactivex.Observable

import java.util.HashMap

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface BullHornRestNetworkInterface {

    @GET("search/JobSubmission")
    fun getJobSubmissions(@Header("BhRestToken") authToken:String,
                          @Query("fields") fields:String,
                          @Query("query") query:String):Observable<Response<BHJobSubmissionResponse>>

    /**
     * The token goes out twice, in the header and again as a BhRestToken query parameter; start
     * and count page through the results.
     */
    @GET("search/JobOrder")
    fun getJobs(@Header("BhRestToken") authToken: String,
                @Query("query") query: String,
                @Query("fields") fields:String,
                @Query("start") startIndex:Int,
                @Query("count") count:Int,
                @Query("BhRestToken") authTokenInQuery:String):Observable<Response<BHJobSearchResponse>>

    @GET("entity/JobOrder/{id}")
    fun getJobDetails(@Header("BhRestToken") authToken: String,
                      @Path("id") id:Int,
                      @Query("fields") fields:String):Observable<Response<BHJobDetailsResponse>>

    /**
     * Both submission writes return Response<Void>, so callers learn the outcome from the status
     * code alone; the body map may hold null values.
     */
    @PUT("entity/JobSubmission")
    fun applyJob(@Header("BhRestToken") authToken: String,
                 @Body payload : Map<String, @JvmSuppressWildcards Any?>):Observable<Response<Void>>

    @POST("entity/JobSubmission/{orderId}")
    fun cancelJob(@Header("BhRestToken") authToken: String,
                 @Path("orderId") orderId: Int,
                 @Body payload : Map<String, @JvmSuppressWildcards Any?>):Observable<Response<Void>>
}
