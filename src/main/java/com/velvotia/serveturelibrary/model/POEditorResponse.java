/*
 * Holds a success flag, a message and a ResponseUrl result, exposed through getters with no
 * setters.
 */
package com.velvotia.serveturelibrary.model;

public class POEditorResponse {
    boolean success;
    String message;
    ResponseUrl result;

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public ResponseUrl getResult() {
        return result;
    }
}
