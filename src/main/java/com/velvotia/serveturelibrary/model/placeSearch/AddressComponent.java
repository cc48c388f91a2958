package com.velvotia.serveturelibrary.model.placeSearch;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * One part of a place search result's address, with the types that say which part it is
 * (street_number, route, locality, postal_code, country…).
 */
public class AddressComponent implements Parcelable {

    public static final Creator<AddressComponent> CREATOR = new Creator<AddressComponent>() {
        @Override
        public AddressComponent createFromParcel(Parcel in) {
            return new AddressComponent(in);
        }

        @Override
        public AddressComponent[] newArray(int size) {
            return new AddressComponent[size];
        }
    };

    String longName;

    String shortName;

    List<String> types = new ArrayList<>();

    protected AddressComponent(Parcel in) {
        longName = in.readString();
        shortName = in.readString();
        in.readStringList(types);
    }

    public String getLongName() {
        return longName;
    }

    public String getShortName() {
        return shortName;
    }

    public List<String> getTypes() {
        return types;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(longName);
        dest.writeString(shortName);
        dest.writeStringList(types);
    }
}
