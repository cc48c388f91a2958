package com.velvotia.serveturelibrary.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A reason a worker can give for declining a job: the choice id and its text.
 */
public class DeclineReason implements Parcelable {

    private int id;
    private String reason;

    public DeclineReason(int id, String reason) {
        this.id = id;
        this.reason = reason;
    }

    public int getId() {
        return id;
    }

    public String getReason() {
        return reason;
    }

    protected DeclineReason(Parcel in) {
        id = in.readInt();
        reason = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(reason);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DeclineReason> CREATOR = new Creator<DeclineReason>() {
        @Override
        public DeclineReason createFromParcel(Parcel in) {
            return new DeclineReason(in);
        }

        @Override
        public DeclineReason[] newArray(int size) {
            return new DeclineReason[size];
        }
    };
}
