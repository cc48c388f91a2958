package com.velvotia.serveturelibrary.model;

/**
 * One named setting of a third-party API (e.g. "url", "accountsid").
 */
public class Credential {

    private String fieldName;
    private String fieldValue;

    public String getFieldName() {
        return fieldName;
    }

    public String getFieldValue() {
        return fieldValue;
    }
}
