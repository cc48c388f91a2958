package com.velvotia.serveturelibrary.model;

import org.joda.time.DateTime;

import java.util.Date;

/**
 * One session (shift) of a job order, built from a JobSessionsResponse.
 */
public class JobSession {

    private Integer requestId;
    private Status status;
    private Date date;

    public Integer getRequestId() {
        return requestId;
    }

    public void setRequestId(Integer requestId) {
        this.requestId = requestId;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(DateTime date) {
        this.date = date.toDate();
    }
}
