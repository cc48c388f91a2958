/*
 * Converts server request models to Request objects with createRequest, keeping input order, then
 * returns them ordered by request time.
 */
package com.velvotia.serveturelibrary.util

import com.velvotia.serveturelibrary.model.Request
import com.velvotia.serveturelibrary.model.ServerModelRequest

class RequestListParser {
    fun createRequestList(serverModelRequests :List<ServerModelRequest>) : List<Request> {
        val serverRequest : List<ServerModelRequest> = serverModelRequests
        val requestList : List<Request> = serverRequest.map { it.createRequest() }
        // Sorted ascending by requestDateTime; requests without a time are placed after all
        // timed requests.
        return requestList.sortedWith(Comparator { o1, o2 ->
            val time1 = o1.requestDateTime
            val time2 = o2.requestDateTime

            if (time1 != null && time2 != null) {
                time1.compareTo(time2)
            }
            else if (time1 == null && time2 == null) {
                // Two untimed requests compare equal, and because sortedWith is stable they keep
                // the order they had in the input.
                0
            }
            else if (time1 == null) {
                1
            }
            else {
                -1
            }
        })
    }
}
