package com.velvotia.serveturelibrary.model.serverRequest

/**
 * Body of verifyShifts.
 */
class VerifyShiftsRequest {
    var requestList: List<VerifyRequest>? = null
}
