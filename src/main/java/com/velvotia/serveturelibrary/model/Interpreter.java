package com.velvotia.serveturelibrary.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

/**
 * A worker on a request. status: 0 available, 1 accepted, 2 denied.
 */
public class Interpreter implements Parcelable {

    private int id;
    private String name;
    private String firstName;
    private String lastName;
    private String phoneNumber;
    private LatLng latLng;
    private int status;

    public Interpreter() {}

    public Interpreter(Provider provider) {
        this.id = provider.getProviderId();
        this.name = provider.getName();
        this.status = provider.getStatus();
    }

    public Interpreter(LatLng latLng, int status, String name) {
        this.latLng = latLng;
        this.status = status;
        this.name = name;
    }

    public int getInterpreterId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public boolean hasPhoneNumber() {
        return phoneNumber != null && !phoneNumber.isEmpty();
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public void setLatLng(LatLng latLng) {
        this.latLng = latLng;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    protected Interpreter(Parcel in) {
        id = in.readInt();
        name = in.readString();
        firstName = in.readString();
        lastName = in.readString();
        phoneNumber = in.readString();
        latLng = in.readParcelable(LatLng.class.getClassLoader());
        status = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeString(phoneNumber);
        dest.writeParcelable(latLng, flags);
        dest.writeInt(status);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Interpreter> CREATOR = new Creator<Interpreter>() {
        @Override
        public Interpreter createFromParcel(Parcel in) {
            return new Interpreter(in);
        }

        @Override
        public Interpreter[] newArray(int size) {
            return new Interpreter[size];
        }
    };
}
