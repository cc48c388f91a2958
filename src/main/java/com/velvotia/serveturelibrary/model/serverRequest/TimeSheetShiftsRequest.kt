package com.velvotia.serveturelibrary.model.serverRequest

import com.google.gson.annotations.SerializedName

/**
 * Body of getTimeSheetShifts: either a job order (id and instance) or a date range.
 */
class TimeSheetShiftsRequest(
    val jobOrderStartDate: String?,
    val jobOrderEndDate: String?,
    @SerializedName("job_order_id")
    val jobOrderID: Int?,
    val jobOrderInstance: Int?
)
