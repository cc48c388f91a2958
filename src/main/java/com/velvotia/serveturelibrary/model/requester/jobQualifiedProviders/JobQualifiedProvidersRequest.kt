package com.velvotia.serveturelibrary.model.requester.jobQualifiedProviders

import com.google.gson.annotations.SerializedName
import com.velvotia.serveturelibrary.model.serverRequest.ServiceRequestSubmission

/**
 * Body of getPreliminaryWorkers: the job being posted, so the server can list the providers
 * qualified for it.
 */
class JobQualifiedProvidersRequest(
    @SerializedName("service_request")
    val serviceRequest: ServiceRequestSubmission
)
