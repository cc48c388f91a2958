/*
 * Sort column and direction, sent under capitalized keys, defaulting empty.
 */
package com.velvotia.serveturelibrary.jobsearch.model.rgs

import com.google.gson.annotations.SerializedName

data class RGSSort(
    @SerializedName("Column") val column: String = "",
    @SerializedName("Direction") val direction: String = ""
)
