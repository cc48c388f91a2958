/*
 * Holds a single url string with a getter and no setter.
 */
package com.velvotia.serveturelibrary.model;

public class ResponseUrl {
    String url;

    public String getUrl() {
        return url;
    }
}
