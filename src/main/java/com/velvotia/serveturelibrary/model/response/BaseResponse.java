package com.velvotia.serveturelibrary.model.response;

/**
 * Common part of every server answer: {success, message}.
 */
public class BaseResponse {

    private boolean success;
    private String message;

    public boolean isSuccess() {
        return success;
    }

    public boolean getSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }
}
