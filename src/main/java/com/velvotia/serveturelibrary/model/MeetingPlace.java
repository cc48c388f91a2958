package com.velvotia.serveturelibrary.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A meeting place inside a location (value_place / places_list entries).
 */
public class MeetingPlace implements SingleChoiceItem {

    private int placeId;
    private String name;
    private boolean selected;

    public MeetingPlace() {}

    public int getPlaceId() {
        return placeId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isSelected() {
        return selected;
    }

    @Override
    public String getItemDisplay() {
        return name;
    }

    protected MeetingPlace(Parcel in) {
        placeId = in.readInt();
        name = in.readString();
        selected = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(placeId);
        dest.writeString(name);
        dest.writeByte((byte) (selected ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MeetingPlace> CREATOR = new Creator<MeetingPlace>() {
        @Override
        public MeetingPlace createFromParcel(Parcel in) {
            return new MeetingPlace(in);
        }

        @Override
        public MeetingPlace[] newArray(int size) {
            return new MeetingPlace[size];
        }
    };
}
