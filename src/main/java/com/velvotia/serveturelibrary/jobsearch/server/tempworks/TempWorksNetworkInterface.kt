package com.velvotia.serveturelibrary.jobsearch.server.tempworks

import com.velvotia.serveturelibrary.jobsearch.model.ExternalJob
import com.velvotia.serveturelibrary.jobsearch.model.Workflow

import io.reactivex.Observable

import okhttp3.ResponseBody

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Retrofit endpoints for the TempWorks API, relative to "https://<URL>/". The x-tw-token header
 * comes from TempWorksHeaderInterceptor. JSON keys are camelCase.
 */
interface TempWorksNetworkInterface {

    /**
     * Job board search. Null arguments leave their query parameters out, so the postal code is
     * only sent when the caller passes no coordinates.
     */
    @GET("JobBoard/JobOrders")
    fun getJobs(@Query("skip") skip: Int,
                @Query("take") take: Int,
                @Query("sortBy") sortBy: Int,
                @Query("countryCode") countryCode: Int,
                @Query("distance") distance: Int?,
                @Query("keywords") keywords: String?,
                @Query("latitude") latitude: Double?,
                @Query("longitude") longitude: Double?,
                @Query("postalCode") postalCode: String?): Observable<Response<DataResponse<ArrayList<ExternalJob>>>>

    /**
     * The job order as posted on the job board.
     */
    @GET("JobBoard/JobOrders/{orderId}")
    fun getExternalJobDetails(@Path("orderId") orderId: Long): Observable<Response<ExternalJob>>

    @GET("JobOrders/{orderId}")
    fun getJobDetails(@Path("orderId") orderId: Long): Observable<Response<ExternalJob>>

    /**
     * Adds the employee as a candidate of the order; the body holds "employeeId". Typed as Any so
     * Java callers can pass a Map<String, String> and Kotlin callers a MutableMap<String, Any?>
     * without a wildcard type, which Retrofit rejects.
     */
    @POST("JobOrders/{orderId}/Candidates")
    fun applyForJob(@Path("orderId") orderId: Long,
                    @Body body: Any): Observable<Response<Void>>

    /**
     * Updates the candidate's status; the body holds "jobOrderCandidateStatusId".
     */
    @PUT("JobOrders/{orderId}/Candidates/{jobOrderCandidateId}")
    fun cancelJob(@Path("orderId") orderId: Long,
                  @Path("jobOrderCandidateId") jobOrderCandidateId: Long,
                  @Body body: Map<String, @JvmSuppressWildcards Any?>): Observable<Response<Void>>

    @GET("Employees/{employeeId}/Workflows")
    fun getWorkflows(@Path("employeeId") employeeId: String): Observable<DataResponse<List<Workflow>>>

    /**
     * Returns the signed URL that opens the workflow in a web view.
     */
    @GET("Employees/{employeeId}/Workflows/{workflowInstanceId}/Authenticate")
    fun authenticateWorkflow(@Path("employeeId") employeeId: String,
                             @Path("workflowInstanceId") workflowInstanceId: String): Observable<WorkflowUrlResponse>

    /**
     * The body holds "availabilityStatusId" and "date". A 409 error means availability is already
     * stored for that date.
     */
    @POST("Employees/{employeeId}/Availability")
    fun postEmployeeAvailability(@Path("employeeId") employeeId: String,
                                 @Body body: Map<String, @JvmSuppressWildcards Any>): Observable<ResponseBody>

    class DataResponse<T>(val data: T? = null)

    class WorkflowUrlResponse(val url: String? = null)
}
