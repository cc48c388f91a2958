package com.velvotia.serveturelibrary.model.response;

import com.velvotia.serveturelibrary.model.ServerModelRequest;

import java.util.List;

/**
 * A page of requests; totalCount is the number over all pages.
 */
public class RequestsResponse extends BaseResponse {

    private List<ServerModelRequest> requestList;
    private int totalCount;

    public List<ServerModelRequest> getRequestList() {
        return requestList;
    }

    public int getTotalCount() {
        return totalCount;
    }
}
