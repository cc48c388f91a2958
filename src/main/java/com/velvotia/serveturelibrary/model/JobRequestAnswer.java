/*
 * Builds a reply to a job order: the order id, an accept flag, and a Gson JsonArray of attribute
 * entries that serializes under the key attrib_list.
 */
package com.velvotia.serveturelibrary.model;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

public class JobRequestAnswer {
    private int jobOrderId;
    private boolean answer;
    @SerializedName("attrib_list")
    JsonArray attributeList;
    public JobRequestAnswer(){
        attributeList = new JsonArray();
    }

    public int getJobOrderId() {
        return jobOrderId;
    }

    public void setJobOrderId(int jobOrderId) {
        this.jobOrderId = jobOrderId;
    }

    public boolean isAnswer() {
        return answer;
    }

    public void setAnswer(boolean answer) {
        this.answer = answer;
    }

    /**
     * Each call appends one entry built from the choice's id and the given attribute id, so
     * calling it twice adds two decline_reason entries rather than replacing the first.
     */
    public void setDeclineReason(ListChoice listChoice, int attributeId) {
        //{"attrib_id": 88, "name": "decline_reason", "choice_id": 86 }
        JsonObject attribObject = new JsonObject();
        attribObject.addProperty("attrib_id", attributeId);
        attribObject.addProperty("name", "decline_reason");
        attribObject.addProperty("choice_id", listChoice.getId());
        attributeList.add(attribObject);
    }
}
