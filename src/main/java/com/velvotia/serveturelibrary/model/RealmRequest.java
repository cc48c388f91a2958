/*
 * Each instance maps to one Realm row holding a request's id, status code, date, requester and
 * provider ids, and job position. The row is read and written through plain getters and setters.
 */
package com.velvotia.serveturelibrary.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.Date;

/**
 * Purpose: used to store request locally
 */
public class RealmRequest extends RealmObject {
    /**
     * Realm allows at most one stored row per id value, and the id stays 0 if it is never set.
     */
    @PrimaryKey
    private int id;
    /**
     * Kept as a raw int code, with no mapping to named states.
     */
    private int status;
    private Date requestDate;
    private int requesterId;
    private int providerId;
    private String jobPosition;

    public void setJobPosition(String jobPosition) {
        this.jobPosition = jobPosition;
    }

    public int getId() {
        return id;
    }

    public int getStatus() {
        return status;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public Date getRequestDate() {
        return requestDate;
    }

    public void setRequestDate(Date requestDate) {
        this.requestDate = requestDate;
    }

    public String getJobPosition() {
        return jobPosition;
    }

    public int getRequesterId() {
        return requesterId;
    }

    public void setRequesterId(int requesterId) {
        this.requesterId = requesterId;
    }

    public int getProviderId() {
        return providerId;
    }

    public void setProviderId(int providerId) {
        this.providerId = providerId;
    }
}
