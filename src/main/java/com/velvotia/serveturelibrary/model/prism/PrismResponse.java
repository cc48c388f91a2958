/*
 * Holds a server response that adds a list of pay-and-hours records to the base response fields.
 * Each record is a loosely typed key-to-value map that Gson reads from the "pay_and_hours_list"
 * JSON key.
 */
package com.velvotia.serveturelibrary.model.prism;

import com.google.gson.annotations.SerializedName;
import com.velvotia.serveturelibrary.model.response.BaseResponse;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

@SuppressWarnings("unused")
public class PrismResponse extends BaseResponse implements Serializable {
    /**
     * Stays null when the no-argument constructor is used and the key is missing from the JSON.
     */
    @SerializedName("pay_and_hours_list")
    List<HashMap<String,Object>> payAndHoursList;

    public PrismResponse(){}
    public PrismResponse(List<HashMap<String,Object>> pay_and_hours_list){
        payAndHoursList = pay_and_hours_list;
    }

    public List<HashMap<String,Object>> getPayAndHoursList() {
        return payAndHoursList;
    }

    public void setPayAndHoursList(List<HashMap<String,Object>> pay_and_hours_list) {
        payAndHoursList = pay_and_hours_list;
    }
}
