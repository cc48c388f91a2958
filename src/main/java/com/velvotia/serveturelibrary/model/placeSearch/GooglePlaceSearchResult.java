/*
 * Wraps a place search result (a formatted address, a geometry JSON object and a list of address
 * components) so that it can be passed through an Android Parcel. writeToParcel writes the
 * address, then the geometry as JSON text, then the component list, and the protected constructor
 * reads them back in that same order, parsing the geometry again. The address accessors find
 * components by type through findAddressComponent, which returns the first component whose types
 * match case-insensitively, or null.
 */
package com.velvotia.serveturelibrary.model.placeSearch;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

public class GooglePlaceSearchResult implements Parcelable {

    public static final Creator<GooglePlaceSearchResult> CREATOR = new Creator<GooglePlaceSearchResult>() {
        @Override
        public GooglePlaceSearchResult createFromParcel(Parcel in) {
            return new GooglePlaceSearchResult(in);
        }

        @Override
        public GooglePlaceSearchResult[] newArray(int size) {
            return new GooglePlaceSearchResult[size];
        }
    };

    String formattedAddress;

    JsonObject geometry;

    List<AddressComponent> addressComponents;

    /**
     * The reads must stay in the same order as the writes in writeToParcel, or each field would
     * pick up another field's data.
     */
    protected GooglePlaceSearchResult(Parcel in) {
        formattedAddress = in.readString();
        geometry = new JsonParser().parse(in.readString()).getAsJsonObject();
        addressComponents = new ArrayList<>();
        in.readList(addressComponents, AddressComponent.class.getClassLoader());
    }

    public String getFormattedAddress() {
        return formattedAddress;
    }

    /**
     * Joins the short names of the street number and route, so "12" and "Main St" give "12 Main
     * St"; without a street number it returns the route alone, which may be null.
     */
    public String getAddressLine1() {
        String streetNum = null;

        if (findAddressComponent("street_number") != null)
            streetNum = findAddressComponent("street_number").getShortName();

        String route = null;

        if(findAddressComponent("route") != null)
            route = findAddressComponent("route").getShortName();

        if(streetNum == null) return route;

        return streetNum + " " + route;
    }

    public String getAddressLine2() {
        AddressComponent address = findAddressComponent("locality");
        if (address != null) {
            String line1 = getAddressLine1();
            if (line1 == null) return address.getLongName();
            return line1 + ", " + address.getLongName();
        }

        return getAddressLine1();
    }

    /**
     * A linear scan in list order, so if several components share a type, the first one wins.
     */
    private AddressComponent findAddressComponent(String type) {
        for (AddressComponent ac : addressComponents) {
            for (String t : ac.getTypes()) {
                if (t.equalsIgnoreCase(type)) return ac;
            }
        }

        return null;
    }

    /**
     * Expects geometry to hold a "location" object with numeric "lat" and "lng" members.
     */
    public LatLng getLatLng() {
        JsonObject location = geometry.get("location").getAsJsonObject();
        return new LatLng(location.get("lat").getAsDouble(), location.get("lng").getAsDouble());
    }

    public String getCity() {
        return findAddressComponent("locality") != null
                ? findAddressComponent("locality").getLongName()
                : null;
    }

    public String getState() {
        return findAddressComponent("administrative_area_level_1") != null
                ? findAddressComponent("administrative_area_level_1").getLongName()
                : null;
    }

    public String getZipCode() {
        return findAddressComponent("postal_code") != null
                ? findAddressComponent("postal_code").getLongName()
                : null;
    }

    /**
     * Unlike the city, state and postal code getters, this one returns the component's short name
     * rather than its long name.
     */
    public String getCountryCode() {
        return findAddressComponent("country") != null
                ? findAddressComponent("country").getShortName()
                : null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(formattedAddress);
        dest.writeString(geometry.toString());
        dest.writeList(addressComponents);
    }
}
