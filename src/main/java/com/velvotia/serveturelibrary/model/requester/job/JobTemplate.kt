package com.velvotia.serveturelibrary.model.requester.job

import com.google.gson.annotations.SerializedName
import com.velvotia.serveturelibrary.model.Attribute

/**
 * A saved job the requester can post again; its attributes prefill the request form. The local
 * "Custom" template has no job id and no attributes.
 */
class JobTemplate(
    @SerializedName("job_id")
    val jobId: Int? = null,
    @SerializedName("market_place_id")
    val marketPlaceId: Int? = null,
    @SerializedName("enterprise_id")
    val enterpriseId: Int? = null,
    @SerializedName("name")
    var name: String? = null,
    @SerializedName("description")
    val description: String? = null,
    @SerializedName("attrib_list")
    val attributes: List<Attribute>? = null
)
