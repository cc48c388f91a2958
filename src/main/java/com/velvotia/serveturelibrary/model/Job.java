/*
 * Groups one or more Request objects so a list or map can show them as a single job entry.
 * Job-level values such as position, job id, instance id and when type come from the first
 * request, with 0 or null returned when the list is empty. Requests are added through the
 * constructor or appendRequest and removed by request id. The request list is the only state
 * written to a parcel.
 */
package com.velvotia.serveturelibrary.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class Job implements AvailableListItem, Parcelable {
    private List<Request> mRequestList = new ArrayList<>();

    public Job(){


    }
    protected Job(Parcel in) {
        mRequestList = in.createTypedArrayList(Request.CREATOR);
    }

    public Job(Request request) {
        mRequestList.add(request);
    }


    @Override
    public boolean isJob() {
        return true;
    }

    @Override
    public LatLng getPosition(){
        if (mRequestList != null && mRequestList.size() > 0) {
            return mRequestList.get(0).getPosition();
        }

        return null;
    }

    @Override
    public int getJobId(){
        if (mRequestList != null && mRequestList.size() > 0) {
            return mRequestList.get(0).getJobId();
        }

        return 0;
    }

    @Override
    public int getJobInstanceId(){
        if (mRequestList != null && mRequestList.size() > 0) {
            return mRequestList.get(0).getJobInstanceId();
        }

        return 0;
    }

    @Override
    public void appendRequest(Request request) {
        mRequestList.add(request);
    }

    @Override
    public int getWhenType() {
        if (mRequestList != null && mRequestList.size() > 0) {
            return mRequestList.get(0).getWhenType();
        }

        return 0;
    }

    /**
     * Requires at least one request, because get(0) throws on an empty list.
     */
    @Override
    public long getTimeTilExpires() {
        return mRequestList.get(0).getTimeTilExpires();

    }

    @Override
    public Request getRequest() {
        if (mRequestList.size() > 0) {
            return mRequestList.get(0);
        }

        return null;
    }

    public int getRequestNumber() {
        if (mRequestList != null) {
            return mRequestList.size();
        }
        return 0;
    }

    /**
     * Requires at least one request. For a bundled first request, or one with at least one job
     * session, the range is that request's job start and end dates. Otherwise it runs from the
     * first request's date string to the last request's date string.
     */
    public String getStartEndDateString() {
        Request request =  mRequestList.get(0);

        if (request.isBundled()){
           return request.getJobStartDateString() + " - " + request.getJobEndDateString();
        }

        if (request.getJobSessions() != null && request.getJobSessions().size() >= 1){
            return request.getJobStartDateString() + " - " + request.getJobEndDateString();
        }

        String totalString = mRequestList.get(0).getRequestDateString();

        totalString = totalString + " - " + mRequestList.get(mRequestList.size()- 1).getRequestDateString();

        return totalString;

    }

    public List<Request> getAllRequest() {
        return mRequestList;
    }

    /**
     * Matches on requestId rather than object identity, so a different Request instance with the
     * same id is removed too.
     */
    public void removeItem(Request item){
        for (int i = 0; i < mRequestList.size(); i++) {
            if (mRequestList.get(i).getRequestId() == item.getRequestId()){
                mRequestList.remove(i);
            }
        }
    }


    /**
     * Uses only the first request's session days, and gives an empty string when there are no
     * requests.
     */
    public String getJobDays() {
        StringBuilder stringBuilder = new StringBuilder();
        if (mRequestList != null && mRequestList.size() > 0) {
             stringBuilder.append(mRequestList.get(0).getJobSessionsDays());
        }

        return stringBuilder.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(mRequestList);
    }

    public static final Parcelable.Creator<Job> CREATOR = new Parcelable.Creator<Job>() {
        @Override
        public Job createFromParcel(Parcel source) {
            return new Job(source);
        }

        @Override
        public Job[] newArray(int size) {
            return new Job[size];
        }
    };
}
