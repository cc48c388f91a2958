/*
 * Describes how a job ended for a request: ids, end position, checkout time, an end type and an
 * attrib_list array of attribute objects. Every attribute setter and adder appends to that one
 * array, so call order sets entry order and repeated calls add duplicate entries.
 */
package com.velvotia.serveturelibrary.model.serverRequest;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.velvotia.serveturelibrary.model.requester.resolvedAttributes.ResolvedAttribute;

import java.util.List;

public class ServiceRequestCompletion {
    /**
     * Values written to endType, which stays 0 until setComplete, setIncomplete or setCancelled is
     * called; the last of these calls wins.
     */
    private static final int COMPLETE = 1;
    private static final int INCOMPLETE = 2;
    private static final int CANCELLED = 3;
    int requestId;
    int jobId;
    int providerId;
    int jobInstance;
    int endType;
    double latitude;
    double longitude;
    String checkoutDatetime;
    /**
     * Boxed so it stays null when setUnassignedOnly is never called.
     */
    Boolean unassignedOnly;
    @SerializedName("attrib_list")
    JsonArray attributeList;

    public ServiceRequestCompletion(){
        attributeList = new JsonArray();
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setCheckoutDatetime(String checkoutDatetime){
        this.checkoutDatetime = checkoutDatetime;
    }

    public double getLatitude(){
        return latitude;
    }

    public double getLongitude(){
        return longitude;
    }

    public String getCheckoutDatetime(){
        return this.checkoutDatetime;
    }

    public void setRequestId(int request_id){
        this.requestId = request_id;
    }

    public void setJobId(int job_id){
        this.jobId = job_id;
    }

    public void setProviderId(int provider_id){
        this.providerId = provider_id;
    }

    public void setJobInstance(int job_instance){
        this.jobInstance = job_instance;
    }

    public void setComplete(){
        this.endType = COMPLETE;
    }

    public void setIncomplete(){
        this.endType = INCOMPLETE;
    }

    public void setCancelled(){
        this.endType = CANCELLED;
    }

    public void setUnassignedOnly(Boolean unassignedOnly){
        this.unassignedOnly = unassignedOnly;
    }

    public void setResolvedAttributes(List<ResolvedAttribute> resolvedAttributes){
        // The list itself must be non-null; null entries inside it are skipped.
        for(ResolvedAttribute resolvedAttribute : resolvedAttributes){
            if(resolvedAttribute != null) {
                // Each attribute contributes the JSON produced by its getAttributeJsonValue.
                attributeList.add(resolvedAttribute.getAttributeJsonValue());
            }
        }
    }

    public void addResolvedAttribute(ResolvedAttribute resolvedAttribute){
        if(resolvedAttribute != null) {
            attributeList.add(resolvedAttribute.getAttributeJsonValue());
        }
    }

    public int getRequestId(){
        return requestId;
    }

    public void setResolvedDynamicFields(List<JsonObject> resolvedDynamicFields) {
        // Unlike the resolved-attribute methods, entries here are added without a null check.
        for(JsonObject dynamicField : resolvedDynamicFields){
            attributeList.add(dynamicField);
        }
    }

    public void setRating(int rating) {
        JsonObject ratingJson = new JsonObject();
        // Builds the service_review entry with a fixed attribute id of 44 and the rating as its
        // count value.
        ratingJson.addProperty("attrib_id",44);
        ratingJson.addProperty("name","service_review");
        ratingJson.addProperty("value_count",rating);
        attributeList.add(ratingJson);
    }

    public void setCancelComment(String cancelComment) {
        JsonObject cancelCommentJson = new JsonObject();
        // Fixed attribute id 154 carries the provider cancel comment as text.
        cancelCommentJson.addProperty("attrib_id", 154);
        cancelCommentJson.addProperty("name","provider_cancel_comments");
        cancelCommentJson.addProperty("value_text",cancelComment);
        attributeList.add(cancelCommentJson);
    }
}
