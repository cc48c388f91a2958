package com.velvotia.serveturelibrary.model;

import org.joda.time.DateTime;

/**
 * Session of an ad-hoc job: it has its own start and end, key attribute and location.
 */
public class AdhocJobSession extends JobSession {

    private DateTime startDate;
    private DateTime endDate;
    private String keyAttribute;
    private String location;

    public DateTime getStartDate() {
        return startDate;
    }

    public void setStartDate(DateTime startDate) {
        this.startDate = startDate;
    }

    public DateTime getEndDate() {
        return endDate;
    }

    public void setEndDate(DateTime endDate) {
        this.endDate = endDate;
    }

    public String getKeyAttribute() {
        return keyAttribute;
    }

    public void setKeyAttribute(String keyAttribute) {
        this.keyAttribute = keyAttribute;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }
}
