package com.velvotia.serveturelibrary.jobsearch.model.rgs

import com.google.gson.annotations.SerializedName

/**
 * The state or province of an RGS job; name is what RGSExternalJob reports as its region.
 */
class RGSStateProvince {

    @SerializedName("Name") var name: String? = null
}
