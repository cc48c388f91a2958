package com.velvotia.serveturelibrary.model.serverRequest

/**
 * The times and rating a requester confirms for one shift. Date-times are "yyyy-MM-dd HH:mm" in
 * UTC, totals in minutes.
 */
class VerifyChanges {
    var checkinDatetime: String? = null
    var checkoutDatetime: String? = null
    var requestTotalTime: Int? = null
    var breakTotalTime: Int? = null
    var workerRating: Int? = null
}
