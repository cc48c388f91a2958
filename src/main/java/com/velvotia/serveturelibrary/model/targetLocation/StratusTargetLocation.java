/*
 * Adapts a StratusLocation plus an optional MeetingPlace into a TargetLocation, building the name,
 * address and display strings on demand from those two objects. Coordinates are read once at
 * construction and kept as a LatLng, which stays null when no location is given. Most getters
 * return an empty string when the location is missing, while getLocationName returns the literal
 * text "null". All three fields go to and from a Parcel in the same order.
 */
package com.velvotia.serveturelibrary.model.targetLocation;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;
import com.velvotia.serveturelibrary.model.MeetingPlace;
import com.velvotia.serveturelibrary.model.StratusLocation;

public class StratusTargetLocation implements TargetLocation, Parcelable {

    private StratusLocation stratusLocation;
    private MeetingPlace place;
    private LatLng latLng;

    public StratusTargetLocation(StratusLocation stratusLocation, MeetingPlace place) {
        this.stratusLocation = stratusLocation;
        this.place = place;
        if (stratusLocation != null) {
            this.latLng = new LatLng(stratusLocation.getLatitude(), stratusLocation.getLongitude());
        }
    }

    public StratusTargetLocation() {}

    @Override
    public String getLocationName() {
        return stratusLocation == null ? "null" : stratusLocation.getName();
    }

    @Override
    public LatLng getLatLng() {
        return latLng;
    }

    @Override
    public String getPlace() {
        // The meeting place is optional, so a missing one yields an empty string rather than null.
        if (place == null) {
            return "";
        }
        return place.getName();
    }

    /**
     *
     * @return the location name, hyphen, then meeting place name
     */
    @Override
    public String getFullLocationName() {
        if (stratusLocation == null) {
            return "";
        }
        String name = stratusLocation.getName();
        // Only appends the place when it has a name: "North Campus" with place "Gate 2" gives
        // "North Campus - Gate 2", and with no place just "North Campus".
        if (place != null && place.getName() != null) {
            return name + " - " + place.getName();
        }
        return name;
    }

    @Override
    public String getFullAddress() {
        if (stratusLocation == null) {
            return "";
        }
        // Uses the country here but the state in the shorter forms, with single spaces between
        // parts.
        return stratusLocation.getAddressLine1() + " " + stratusLocation.getCity() + " " + stratusLocation.getCountry() + " " + stratusLocation.getZipCode();
    }

    /**
     *
     * @return Address in the format "City, State zipcode"
     */
    @Override
    public String getShortAddress() {
        if (stratusLocation == null) {
            return "";
        }
        // City X, state Y and zip Z give "X, Y Z".
        return stratusLocation.getCity() + ", " + stratusLocation.getState() + " " + stratusLocation.getZipCode();
    }

    /**
     *
     * @return State
     */
    @Override
    public String getSuperShortAddress() {
        if (stratusLocation == null) {
            return "";
        }
        return stratusLocation.getState();
    }

    @Override
    public String getItemDisplay() {
        if (stratusLocation == null) {
            return "";
        }
        return stratusLocation.getName();
    }

    /**
     * Must read the location, the place and the LatLng in exactly the order writeToParcel writes
     * them.
     */
    protected StratusTargetLocation(Parcel in) {
        stratusLocation = in.readParcelable(StratusLocation.class.getClassLoader());
        place = in.readParcelable(MeetingPlace.class.getClassLoader());
        this.latLng = in.readParcelable(LatLng.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(stratusLocation, flags);
        dest.writeParcelable(place, flags);
        dest.writeParcelable(latLng, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<StratusTargetLocation> CREATOR = new Creator<StratusTargetLocation>() {
        @Override
        public StratusTargetLocation createFromParcel(Parcel in) {
            return new StratusTargetLocation(in);
        }

        @Override
        public StratusTargetLocation[] newArray(int size) {
            return new StratusTargetLocation[size];
        }
    };

}
