package com.velvotia.serveturelibrary.model.serverRequest

/**
 * Body of unVerifyShifts.
 */
class UnVerifyShiftRequest {
    var requestId: Int? = null
}
