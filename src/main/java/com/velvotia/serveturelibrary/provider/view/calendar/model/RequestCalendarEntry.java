/*
 * Stores, through Realm, which calendar entry URI belongs to a request and its job order, keyed by
 * request id, and can travel in a Parcel. The URI is kept as a string and converted on each get
 * and set.
 */
package com.velvotia.serveturelibrary.provider.view.calendar.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class RequestCalendarEntry extends RealmObject implements Parcelable {
    /**
     * As primary key, requestId allows at most one stored entry per request.
     */
    @PrimaryKey
    private int requestId;
    private int jobOrderId;
    private String calendarEntryUri;

    public int getRequestId() {
        return requestId;
    }

    public void setRequestId(int requestId) {
        this.requestId = requestId;
    }

    public int getJobOrderId() {
        return jobOrderId;
    }

    public void setJobOrderId(int jobOrderId) {
        this.jobOrderId = jobOrderId;
    }

    public Uri getCalendarEntryUri() {
        return Uri.parse(calendarEntryUri);
    }

    public void setCalendarEntryUri(Uri calendarEntryUri) {
        // A null Uri argument throws here, since toString is called on it.
        this.calendarEntryUri = calendarEntryUri.toString();
    }

    public RequestCalendarEntry() {
    }

    /**
     * Fields are read in the same order writeToParcel writes them; changing one order without the
     * other mixes up the values.
     */
    protected RequestCalendarEntry(Parcel in) {
        requestId = in.readInt();
        jobOrderId = in.readInt();
        calendarEntryUri = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(requestId);
        dest.writeInt(jobOrderId);
        dest.writeString(calendarEntryUri);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<RequestCalendarEntry> CREATOR = new Creator<RequestCalendarEntry>() {
        @Override
        public RequestCalendarEntry createFromParcel(Parcel in) {
            return new RequestCalendarEntry(in);
        }

        @Override
        public RequestCalendarEntry[] newArray(int size) {
            return new RequestCalendarEntry[size];
        }
    };
}
