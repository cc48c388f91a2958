/*
 * Retrofit endpoint definitions that return RxJava Observables of full Response objects. HTTP
 * error statuses therefore arrive as emitted responses, and the caller supplies the Authorization
 * header value on every call.
 */
package com.velvotia.serveturelibrary.employstream

import com.velvotia.serveturelibrary.employstream.model.WorkflowApplicationResponse
import com.velvotia.serveturelibrary.employstream.response.ESWorkflowTokenResponse
import com.velvotia.serveturelibrary.employstream.response.ESWorkflowUrlResponse
import com.velvotia.serveturelibrary.model.response.Applicant
import io.reactivex.Observable
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Path
import retrofit2.http.Query

interface EmployStreamRestNetworkInterface {
    /**
     * Shares its path with getWorkflowsForApplicant but decodes the body as an untyped list. The
     * brandId argument fills the applicantId path segment.
     */
    @GET("/api/pubV1/workflow/applicantActive/{applicantId}")
    fun getWorkflows(@Header("Authorization") bearerToken: String, @Path("applicantId") brandId: String) : Observable<Response<ArrayList<Any>>>

    @GET("/api/pubV1/workflow/applicantActive/{applicantId}")
    fun getWorkflowsForApplicant(@Header("Authorization") bearerToken: String, @Path("applicantId") applicantId: String) : Observable<Response<WorkflowApplicationResponse>>
    /**
     * The external identifier is sent as the id query parameter.
     */
    @GET("/api/pubV1/applicants/external")
    fun getApplicant(@Header("Authorization") bearerToken: String,
                           @Query("id") externalId: String) : Observable<Response<Applicant>>

    /**
     * Takes no parameters beyond the Authorization header.
     */
    @GET("/api/pubV1/applicants/startSigningUrl")
    fun getWorkflowUrl(@Header("Authorization") bearerToken: String) : Observable<Response<ESWorkflowUrlResponse>>

    @GET("/api/pubV1/applicants/{applicantId}/token")
    fun getWorkflowToken(@Header("Authorization") bearerToken: String,
                         @Path("applicantId") applicantId: String) : Observable<Response<ESWorkflowTokenResponse>>
}
