package com.velvotia.serveturelibrary.model.peoplenet;

import com.google.gson.annotations.SerializedName;

/**
 * Represents the Peoplenet answer to a punch. A missing flag reads as false.
 */
public class PunchResponse {

    // region Fields

    @SerializedName("IsProcessed")
    private boolean isProcessed;

    @SerializedName("IsError")
    private boolean isError;

    @SerializedName("MessageTitle")
    private String messageTitle = null;

    @SerializedName("MessageContent")
    private String messageContent = null;

    // endregion

    // region Getters

    public boolean getIsProcessed() {
        return isProcessed;
    }

    public boolean getIsError() {
        return isError;
    }

    public String getMessageTitle() {
        return messageTitle;
    }

    public String getMessageContent() {
        return messageContent;
    }

    // endregion
}
