package com.velvotia.serveturelibrary.model.response

/**
 * A row of the timesheet choice list: either a job order (from order_info) or a billing time
 * period built on the device, which has timePeriod set and no job.
 */
class TimeSheetOrderInfo {
    var jobId: Int? = null
    var jobInstance: Int? = null
    var jobName: String? = null
    var displayOrder: String? = null
    var totalCount: Int? = null
    var startDate: String = ""
    var endDate: String = ""
    var timePeriod: String? = null
}
