package com.velvotia.serveturelibrary.model.peoplenet;

import com.google.gson.annotations.SerializedName;

/**
 * Represents an on-demand punch sent to Peoplenet.
 */
public class PunchOD {

    // region Fields

    @SerializedName("OnDemandID")
    private String onDemandID = null;

    @SerializedName("PunchDatetime")
    private String punchDatetime = null;

    /**
     * "I" punches in, "O" punches out.
     */
    @SerializedName("PunchType")
    private String punchType = null;

    @SerializedName("PunchSrc")
    private String punchSrc = null;

    @SerializedName("HasGEOWarning")
    private Boolean hasGEOWarning = null;

    /**
     * "Y" when the punch out ends the working day, otherwise "N".
     */
    @SerializedName("LeavingForDayAnswer")
    private String leavingForDayAnswer = null;

    @SerializedName("MpeRecordID")
    private Integer mpeRecordID = null;

    @SerializedName("MpeChoice")
    private String mpeChoice = null;

    // endregion

    // region Setters

    public void setOnDemandID(String onDemandID) {
        this.onDemandID = onDemandID;
    }

    public void setPunchDatetime(String punchDatetime) {
        this.punchDatetime = punchDatetime;
    }

    public void setPunchType(String punchType) {
        this.punchType = punchType;
    }

    public void setPunchSrc(String punchSrc) {
        this.punchSrc = punchSrc;
    }

    public void setHasGEOWarning(Boolean hasGEOWarning) {
        this.hasGEOWarning = hasGEOWarning;
    }

    public void setLeavingForDayAnswer(String leavingForDayAnswer) {
        this.leavingForDayAnswer = leavingForDayAnswer;
    }

    public void setMpeRecordID(Integer mpeRecordID) {
        this.mpeRecordID = mpeRecordID;
    }

    public void setMpeChoice(String mpeChoice) {
        this.mpeChoice = mpeChoice;
    }

    // endregion
}
