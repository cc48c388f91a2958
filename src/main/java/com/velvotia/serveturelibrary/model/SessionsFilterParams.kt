package com.velvotia.serveturelibrary.model

import com.velvotia.serveturelibrary.util.Constants

/**
 * Paging and filters of the requester's sessions list, sent to getMyRequestsRx through toMap().
 * The status filter is the system filter of type 3; its options are status types.
 */
class SessionsFilterParams {

    class SystemFilter(val type: Int, var options: List<Int>)

    var pageNumber: Int = 1
    var pageSize: Int = Constants.SESSIONS_PAGE_SIZE
    var requesterOnly: Boolean = false
    var jobId: Int? = null
    var jobInstance: Int? = null
    var systemFilters: List<SystemFilter> = listOf(SystemFilter(3, listOf(1, 2, 3, 4, 5)))

    /**
     * Newest first, as the list shows them. job_id and job_instance are sent only when set.
     */
    fun toMap(): HashMap<String, Any> {
        val map = HashMap<String, Any>()
        map["page_number"] = pageNumber
        map["page_size"] = pageSize
        map["scope_type"] = 1
        map["requester_only"] = requesterOnly
        map["system_filters"] = systemFilters.map { hashMapOf("type" to it.type, "options" to it.options) }
        map["order_by"] = hashMapOf("field_id" to 1, "descending" to true)
        jobId?.let { map["job_id"] = it }
        jobInstance?.let { map["job_instance"] = it }
        return map
    }
}
