/*
 * Parcelable value holding one cancel-request rule: an action name plus the start and end times it
 * applies between. ConfigInfo stores these under keys built from the action name and rebuilds them
 * with the no-argument constructor and the setters. The parcel methods move an instance between
 * Android components with its fields in a fixed order.
 */
package com.velvotia.serveturelibrary.model.response;

import android.os.Parcel;
import android.os.Parcelable;

public class CancelRequestAction implements Parcelable {

    private String action;
    private int timeStart;
    private int timeEnd;


    public CancelRequestAction() {
    }

    public String getAction() {
        return action;
    }

    public int getTimeStart() {
        return timeStart;
    }

    public int getTimeEnd() {
        return timeEnd;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setTimeStart(int timeStart) {
        this.timeStart = timeStart;
    }

    public void setTimeEnd(int timeEnd) {
        this.timeEnd = timeEnd;
    }


    /**
     * Reads the string and then the two ints in exactly the order writeToParcel writes them;
     * changing one side without the other shifts every later value.
     */
    protected CancelRequestAction(Parcel in) {
        action = in.readString();
        timeStart = in.readInt();
        timeEnd = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(action);
        dest.writeInt(timeStart);
        dest.writeInt(timeEnd);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this static CREATOR to rebuild instances from a parcel; newArray only
     * allocates, so its slots start out null.
     */
    public static final Creator<CancelRequestAction> CREATOR = new Creator<CancelRequestAction>() {
        @Override
        public CancelRequestAction createFromParcel(Parcel in) {
            return new CancelRequestAction(in);
        }

        @Override
        public CancelRequestAction[] newArray(int size) {
            return new CancelRequestAction[size];
        }
    };
}
