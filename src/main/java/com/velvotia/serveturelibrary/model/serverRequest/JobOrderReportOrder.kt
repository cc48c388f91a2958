/*
 * Sort order for a job order report: the field id to sort by and whether the order is descending.
 */
package com.velvotia.serveturelibrary.model.serverRequest

import com.google.gson.annotations.SerializedName

data class JobOrderReportOrder(

        @SerializedName("descending")
        val descending: Boolean,

        @SerializedName("field_id")
        val fieldId: Int
)
