package com.velvotia.serveturelibrary.model.response;

/**
 * Answer of submitServiceRequest: the id of the created request.
 */
public class SendServiceRequestResponse extends BaseResponse {

    private int requestId;

    public int getRequestId() {
        return requestId;
    }
}
