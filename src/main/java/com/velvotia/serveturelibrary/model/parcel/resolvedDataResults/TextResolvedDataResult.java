/*
 * Pairs a String with an attribute id and carries both through an Android Parcel: the id as an
 * int, then the string.
 */
package com.velvotia.serveturelibrary.model.parcel.resolvedDataResults;

import android.os.Parcel;
import android.os.Parcelable;

public class TextResolvedDataResult extends ResolvedDataResult<String> implements Parcelable {

    String resolvedData;


    public TextResolvedDataResult() {
    }

    public TextResolvedDataResult(int attatchmentId, String data){
        super(attatchmentId);

        resolvedData = data;
    }

    @Override
    public String getResolvedData() {
        return resolvedData;
    }


    protected TextResolvedDataResult(Parcel in) {
        attributeId = in.readInt();
        // The order must match writeToParcel. A null string is written and read back as null, kept
        // apart from an empty string.
        resolvedData = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(attributeId);
        dest.writeString(resolvedData);
    }

    /**
     * Zero declares that the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TextResolvedDataResult> CREATOR = new Creator<TextResolvedDataResult>() {
        @Override
        public TextResolvedDataResult createFromParcel(Parcel in) {
            return new TextResolvedDataResult(in);
        }

        @Override
        public TextResolvedDataResult[] newArray(int size) {
            return new TextResolvedDataResult[size];
        }
    };
}
