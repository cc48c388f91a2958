package com.velvotia.serveturelibrary.model.serverRequest

/**
 * One shift to verify, with the values confirmed for it.
 */
class VerifyRequest {
    var requestId: Int? = null
    var changes: VerifyChanges? = null
}
