package com.velvotia.serveturelibrary.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An entry of a request's provider_list: a worker who was offered or took the request.
 */
public class Provider implements Parcelable {

    private int providerId;
    private String name;
    private String profilePicture;
    private int status;

    public int getProviderId() {
        return providerId;
    }

    public String getName() {
        return name;
    }

    public String getProfilePicture() {
        return profilePicture;
    }

    public int getStatus() {
        return status;
    }

    protected Provider(Parcel in) {
        providerId = in.readInt();
        name = in.readString();
        profilePicture = in.readString();
        status = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(providerId);
        dest.writeString(name);
        dest.writeString(profilePicture);
        dest.writeInt(status);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Provider> CREATOR = new Creator<Provider>() {
        @Override
        public Provider createFromParcel(Parcel in) {
            return new Provider(in);
        }

        @Override
        public Provider[] newArray(int size) {
            return new Provider[size];
        }
    };
}
