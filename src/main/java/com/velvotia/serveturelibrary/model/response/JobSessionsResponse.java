package com.velvotia.serveturelibrary.model.response;

/**
 * One entry of a job order's job_sessions. Dates are UTC strings; adhoc sessions carry start and
 * end dates, a key attribute and a location, the others only a date.
 */
public class JobSessionsResponse {

    private Integer requestId;
    private Integer status;
    private String date;
    private String startDate;
    private String endDate;
    private String keyAttribute;
    private String location;

    public Integer getRequestId() {
        return requestId;
    }

    public Integer getStatus() {
        return status;
    }

    public String getDate() {
        return date;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public String getKeyAttribute() {
        return keyAttribute;
    }

    public String getLocation() {
        return location;
    }
}
