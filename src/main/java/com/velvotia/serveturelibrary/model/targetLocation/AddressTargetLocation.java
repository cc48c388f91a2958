/*
 * Adapts an Android Address into a TargetLocation, using its first address line for the location
 * name, the full location name and the item display, and caching its coordinates as a LatLng. It
 * is Parcelable, writing the Address and then the LatLng in a fixed order that the Parcel
 * constructor reads back the same way.
 */
package com.velvotia.serveturelibrary.model.targetLocation;

import android.location.Address;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

public class AddressTargetLocation implements TargetLocation, Parcelable {

    public Address address;
    private LatLng latLng;

    public AddressTargetLocation(Address address) {
        this.address = address;
        // The coordinates are copied once here, so later edits to the Address do not move latLng;
        // the address passed in must be non-null.
        this.latLng = new LatLng(address.getLatitude(), address.getLongitude());
    }

    public AddressTargetLocation() {}

    @Override
    public String getLocationName() {
        return address.getAddressLine(0);
    }

    @Override
    public String getShortAddress() {
        return null;
    }

    @Override
    public String getSuperShortAddress() {
        return null;
    }

    @Override
    public LatLng getLatLng() {
        return latLng;
    }

    @Override
    public String getFullLocationName() {
        return address.getAddressLine(0);
    }

    @Override
    public String getFullAddress() {
        // Joins four parts with single spaces: address line L, admin area A, country C and postal
        // code P give "L A C P"; a part that is null shows as the text null.
        return address.getAddressLine(0) + " " + address.getAdminArea() + " " + address.getCountryName() + " " + address.getPostalCode();
    }

    @Override
    public String getItemDisplay() {
        return address.getAddressLine(0);
    }

    protected AddressTargetLocation(Parcel in) {
        address = in.readParcelable(Address.class.getClassLoader());
        latLng = in.readParcelable(LatLng.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(address, flags);
        dest.writeParcelable(latLng, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AddressTargetLocation> CREATOR = new Creator<AddressTargetLocation>() {
        @Override
        public AddressTargetLocation createFromParcel(Parcel in) {
            return new AddressTargetLocation(in);
        }

        @Override
        public AddressTargetLocation[] newArray(int size) {
            return new AddressTargetLocation[size];
        }
    };

    @Override
    public String getPlace() {
        return "";
    }
}
