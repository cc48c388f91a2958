/*
 * Assembles a service request submission: job id, day list, end date, worker count, type, bundling
 * flag, provider list, an attrib_list of attribute objects and a starting location. The location
 * fields are filled from either a StratusLocation or an Android Address, both mapped onto the same
 * from* fields. As a Parcelable it carries only part of this state: bundled and providerList are
 * not written, so a rebuilt object has them at false and null. Parcel writes and reads follow one
 * fixed field order that both sides must keep.
 */
package com.velvotia.serveturelibrary.model.serverRequest;

import android.location.Address;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.annotations.SerializedName;
import com.velvotia.serveturelibrary.model.StratusLocation;
import com.velvotia.serveturelibrary.model.requester.resolvedAttributes.ResolvedAttribute;

import java.util.ArrayList;
import java.util.List;

public class ServiceRequestSubmission implements Parcelable{

    /**
     * JSON objects are appended in call order; nothing deduplicates them by attribute id.
     */
    @SerializedName("attrib_list")
    JsonArray attributeList;
    @SerializedName("job_id")
    int jobId;
    @SerializedName("day_list")
    List<Integer> dayList;
    @SerializedName("worker_count")
    int workerCount;
    @SerializedName("end_date")
    String endDate;
    int type;
    @SerializedName("bundled")
    boolean bundled;

    /**
     * Starting-location fields; they stay at 0 or null until a location setter runs.
     */
    double fromLatitude;
    double fromLongitude;
    String fromName;
    @SerializedName("from_address_line_1")
    String fromAddressLine1;
    @SerializedName("from_address_line_2")
    String fromAddressLine2;
    String fromCity;
    String fromState;
    String fromZipCode;
    String fromCountry;

    @SerializedName("provider_list")
    List<Integer> providerList;

    public ServiceRequestSubmission(){
        attributeList = new JsonArray();
    }

    public void addResolvedAttribute(JsonObject resolvedAttribute){
        attributeList.add(resolvedAttribute);
    }

    public void setBundled (boolean bundled) {
        this.bundled = bundled;
    }

    public void setJobId(int job_id){
        this.jobId = job_id;
    }

    public void setEndDate(String endDate){
        this.endDate = endDate;
    }

    /**
     * Stores the caller's list reference itself, so later changes the caller makes to that list
     * show up here.
     */
    public void setDayList(List<Integer> day_list){
        this.dayList = day_list;
    }

    public void setWorkerCount(int worker_count){
        this.workerCount = worker_count;
    }

    public void setType(int type){
        this.type = type;
    }

    public void setProviderList(List<Integer> provider_list){
        this.providerList = provider_list;
    }

    /**
     * Dispatches on the runtime type of the resolved data; any other type, including null, leaves
     * the location fields unchanged.
     */
    public void setLocationData(ResolvedAttribute resolvedAttribute){
        Object data = resolvedAttribute.getResolvedData();
        if(data instanceof StratusLocation){
            setLocation((StratusLocation)data);
        }else if(data instanceof Address){
            setLocation((Address)data);
        }
    }

    private void setLocation(StratusLocation location){
        fromLatitude = location.getLatitude();
        fromLongitude = location.getLongitude();
        fromName = location.getName();
        fromAddressLine1 = location.getAddressLine1();
        fromAddressLine2 = location.getAddressLine2();
        fromCity = location.getCity();
        fromZipCode = location.getZipCode();
        fromCountry = location.getCountry();
        fromState = location.getState();
    }

    private void setLocation(Address location){
        fromLatitude = location.getLatitude();
        fromLongitude = location.getLongitude();
        fromName = location.getFeatureName();
        // A missing part is left out rather than written as the text null, e.g. feature 12 with no
        // thoroughfare gives "12".
        fromAddressLine1 = joinAddressParts(location.getFeatureName(), location.getThoroughfare());
        if(location.getMaxAddressLineIndex() >= 1){
            fromAddressLine2 = location.getAddressLine(1);
        }
        fromCity = location.getLocality();
        fromZipCode = location.getPostalCode();
        fromCountry = location.getCountryName();
        fromState = location.getAdminArea();
    }

    /**
     * Returns null only when both parts are null.
     */
    private static String joinAddressParts(String first, String second){
        if(first == null) return second;
        if(second == null) return first;
        return first + " " + second;
    }

    /**
     * Public entry that applies the same Address mapping as the private setLocation overload.
     */
    public void setFromLocation(Address fromLocation){
        fromLatitude = fromLocation.getLatitude();
        fromLongitude = fromLocation.getLongitude();
        fromName = fromLocation.getFeatureName();
        fromAddressLine1 = joinAddressParts(fromLocation.getFeatureName(), fromLocation.getThoroughfare());
        if(fromLocation.getMaxAddressLineIndex() >= 1){
            fromAddressLine2 = fromLocation.getAddressLine(1);
        }
        fromCity = fromLocation.getLocality();
        fromZipCode = fromLocation.getPostalCode();
        fromCountry = fromLocation.getCountryName();
        fromState = fromLocation.getAdminArea();
    }

    public String getEndDate(){
        return endDate;
    }

    public double getFromLatitude(){
        return this.fromLatitude;
    }

    public double getFromLongitude(){
        return this.fromLongitude;
    }

    public int getType(){
        return type;
    }

    public List<Integer> getDayList(){
        return dayList;
    }

    public JsonArray getAttributeList(){
        return attributeList;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one side alone
     * misaligns every later value.
     */
    protected ServiceRequestSubmission(Parcel in) {
        type = in.readInt();
        fromLatitude = in.readDouble();
        fromLongitude = in.readDouble();
        fromName = in.readString();
        fromAddressLine1 = in.readString();
        fromAddressLine2 = in.readString();
        fromCity = in.readString();
        fromState = in.readString();
        fromZipCode = in.readString();
        fromCountry = in.readString();
        jobId = in.readInt();
        endDate = in.readString();
        workerCount = in.readInt();
        String jsonStr = in.readString();
        // A null string gives a null attribute array instead of a parse.
        if(jsonStr == null){
            attributeList = null;
        }else{
            attributeList = new JsonParser().parse(jsonStr).getAsJsonArray();
        }
        // The day list is always rebuilt as a new ArrayList filled from the parcel.
        List<Integer> dayList = new ArrayList<>();
        in.readList(dayList, List.class.getClassLoader());
        this.dayList = dayList;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeDouble(fromLatitude);
        dest.writeDouble(fromLongitude);
        dest.writeString(fromName);
        dest.writeString(fromAddressLine1);
        dest.writeString(fromAddressLine2);
        dest.writeString(fromCity);
        dest.writeString(fromState);
        dest.writeString(fromZipCode);
        dest.writeString(fromCountry);
        dest.writeInt(jobId);
        dest.writeString(endDate);
        dest.writeInt(workerCount);
        // The attribute array travels as its JSON text and is parsed back in the parcel
        // constructor.
        dest.writeString(attributeList.toString());
        dest.writeList(dayList);
    }

    /**
     * No special contents such as file descriptors are flagged.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Lets Android rebuild instances from a Parcel through the protected constructor.
     */
    public static final Creator<ServiceRequestSubmission> CREATOR = new Creator<ServiceRequestSubmission>() {
        @Override
        public ServiceRequestSubmission createFromParcel(Parcel in) {
            return new ServiceRequestSubmission(in);
        }

        @Override
        public ServiceRequestSubmission[] newArray(int size) {
            return new ServiceRequestSubmission[size];
        }
    };
}
