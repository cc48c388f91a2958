package com.velvotia.serveturelibrary.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Request status as the server sends it: {type, name}. color is only set on the client.
 */
public class Status implements Parcelable {

    public String color;
    public int type;
    public String name;

    public Status(int type) {
        this.type = type;
    }

    public Status(String color, int type, String name) {
        this.color = color;
        this.type = type;
        this.name = name;
    }

    protected Status(Parcel in) {
        color = in.readString();
        type = in.readInt();
        name = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(color);
        dest.writeInt(type);
        dest.writeString(name);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Status> CREATOR = new Creator<Status>() {
        @Override
        public Status createFromParcel(Parcel in) {
            return new Status(in);
        }

        @Override
        public Status[] newArray(int size) {
            return new Status[size];
        }
    };
}
