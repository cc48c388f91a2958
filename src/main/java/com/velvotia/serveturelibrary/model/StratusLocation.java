package com.velvotia.serveturelibrary.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A client's work location (value_location, location_list entries), with its meeting places and
 * the radius in metres that counts as being there.
 */
public class StratusLocation implements SingleChoiceItem {

    private int locationId;
    private String name;
    @SerializedName("address_line_1")
    private String addressLine1;
    @SerializedName("address_line_2")
    private String addressLine2;
    private String city;
    private String state;
    private String zipCode;
    private String country;
    private double latitude;
    private double longitude;
    private double radius;
    private boolean selected;
    private List<MeetingPlace> placesList;

    public StratusLocation() {}

    public int getLocationId() {
        return locationId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddressLine1() {
        return addressLine1;
    }

    public String getAddressLine2() {
        return addressLine2;
    }

    public String getCity() {
        return city;
    }

    public String getState() {
        return state;
    }

    public String getZipCode() {
        return zipCode;
    }

    public String getCountry() {
        return country;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getRadius() {
        return radius;
    }

    public boolean isSelected() {
        return selected;
    }

    public List<MeetingPlace> getPlaceList() {
        return placesList;
    }

    @Override
    public String getItemDisplay() {
        return name;
    }

    protected StratusLocation(Parcel in) {
        locationId = in.readInt();
        name = in.readString();
        addressLine1 = in.readString();
        addressLine2 = in.readString();
        city = in.readString();
        state = in.readString();
        zipCode = in.readString();
        country = in.readString();
        latitude = in.readDouble();
        longitude = in.readDouble();
        radius = in.readDouble();
        selected = in.readByte() != 0;
        placesList = in.createTypedArrayList(MeetingPlace.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(locationId);
        dest.writeString(name);
        dest.writeString(addressLine1);
        dest.writeString(addressLine2);
        dest.writeString(city);
        dest.writeString(state);
        dest.writeString(zipCode);
        dest.writeString(country);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeDouble(radius);
        dest.writeByte((byte) (selected ? 1 : 0));
        dest.writeTypedList(placesList);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<StratusLocation> CREATOR = new Creator<StratusLocation>() {
        @Override
        public StratusLocation createFromParcel(Parcel in) {
            return new StratusLocation(in);
        }

        @Override
        public StratusLocation[] newArray(int size) {
            return new StratusLocation[size];
        }
    };
}
