/*
 * A Parcelable pair of an attribute id and a name, so the pair can be passed between Android
 * components inside Intents or Bundles. Only the name has a getter.
 */
package com.velvotia.serveturelibrary.provider.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ProviderProfileAttribute implements Parcelable {
    int attributeId;
    String name;

    public ProviderProfileAttribute() {
    }

    public ProviderProfileAttribute(int attributeId, String name) {
        this.attributeId = attributeId;
        this.name = name;
    }

    public String getName() {
        return name;
    }


    /**
     * Reads the fields in the same order writeToParcel writes them, the int first and then the
     * string. Changing one order without the other corrupts every unparcelled instance.
     */
    protected ProviderProfileAttribute(Parcel in) {
        attributeId = in.readInt();
        name = in.readString();
    }

    public static final Creator<ProviderProfileAttribute> CREATOR = new Creator<ProviderProfileAttribute>() {
        @Override
        public ProviderProfileAttribute createFromParcel(Parcel in) {
            return new ProviderProfileAttribute(in);
        }

        @Override
        public ProviderProfileAttribute[] newArray(int size) {
            return new ProviderProfileAttribute[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(attributeId);
        dest.writeString(name);
    }
}
