package com.velvotia.serveturelibrary.model.requester.job

import com.google.gson.annotations.SerializedName
import com.velvotia.serveturelibrary.model.response.BaseResponse

/**
 * Answer of getJobs: the requester's job templates.
 */
class JobTemplatesResponse(
    @SerializedName("job_list")
    val jobList: ArrayList<JobTemplate>?
) : BaseResponse()
