package com.velvotia.serveturelibrary.model.peoplenet;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Represents a Peoplenet time card: the summary rows and the punch detail rows.
 */
public class TcView {

    @SerializedName("Summary")
    private List<InlineResponse2003Summary> summary = null;

    @SerializedName("Detail")
    private List<InlineResponse2003Detail> detail = null;
}
