/*
 * Name and content pair delivered in general_data JSON lists, looked up by name in
 * InitialDataResponse and Marketplace, and Parcelable so it can pass between Android components.
 */
package com.velvotia.serveturelibrary.model.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class GeneralData extends BaseResponse implements Parcelable {

    @SerializedName("data_content")
    public String data_content;

    @SerializedName("data_name")
    public String data_name;

    public GeneralData(String content, String data_name) {
        this.data_content = content;
        this.data_name = data_name;
    }

    public String getData_content() {
        return data_content;
    }

    public String getData_name() { return data_name; }

    /**
     * Reads content, then name, the same order writeToParcel uses; a null written for either comes
     * back as null.
     */
    protected GeneralData(Parcel in) {
        data_content = in.readString();
        data_name = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(data_content);
        dest.writeString(data_name);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android rebuilds instances through this CREATOR; newArray only allocates empty slots.
     */
    public static final Creator<GeneralData> CREATOR = new Creator<GeneralData>() {
        @Override
        public GeneralData createFromParcel(Parcel in) {
            return new GeneralData(in);
        }

        @Override
        public GeneralData[] newArray(int size) {
            return new GeneralData[size];
        }
    };
}
