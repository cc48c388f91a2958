/*
 * Builds a reply to a service request: the request id, an accept or decline flag, and an
 * attrib_list array holding attribute objects for the ETA and the decline reason.
 */
package com.velvotia.serveturelibrary.model.serverRequest;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.velvotia.serveturelibrary.model.ListChoice;

public class ServiceRequestAnswer {

    @SerializedName("attrib_list")
    JsonArray attributeList;
    int requestId;
    boolean answer;

    public ServiceRequestAnswer(){
        attributeList = new JsonArray();
    }

    public void setRequestId(int requestId){
        this.requestId = requestId;
    }

    public void setAnswer(boolean answer){
        this.answer = answer;
    }

    /**
     * Appends a count attribute named max_eta; each call adds another entry rather than replacing
     * an earlier ETA.
     */
    public void setEta(int eta, int eta_attrib_id){
        JsonObject etaJson = new JsonObject();
        etaJson.addProperty("attrib_id", eta_attrib_id);
        etaJson.addProperty("name","max_eta");
        etaJson.addProperty("type","count");
        etaJson.addProperty("value_count", eta);
        attributeList.add(etaJson);
    }

    public void setDeclineReason(ListChoice choice, int declineReasonAttribId) {
        //did not implement taking in a list attribute of decline reasons
        //default creating the JsonObject for the decline reason and putting it into the attrib_list
        JsonObject declineReasonJson = new JsonObject();
        // Only the id of the chosen ListChoice goes into the entry; its name is not sent.
        declineReasonJson.addProperty("attrib_id", declineReasonAttribId);
        declineReasonJson.addProperty("name", "decline_reason");
        declineReasonJson.addProperty("choice_id", choice.getId());
        attributeList.add(declineReasonJson);
    }
}
