/*
 * Carries an Integer value with an attribute id through an Android Parcel, using the id, a
 * presence byte, then the int only when it is present. writeToParcel and the Parcel constructor
 * behind CREATOR must keep that field order identical.
 */
package com.velvotia.serveturelibrary.model.parcel.resolvedDataResults;

import android.os.Parcel;
import android.os.Parcelable;

public class IntegerResolvedDataResult extends ResolvedDataResult<Integer> implements Parcelable {

    Integer resolvedData;


    public IntegerResolvedDataResult() {
    }

    public IntegerResolvedDataResult(int attatchmentId, Integer data){
        super(attatchmentId);

        resolvedData = data;
    }

    @Override
    public Integer getResolvedData() {
        return resolvedData;
    }


    protected IntegerResolvedDataResult(Parcel in) {
        attributeId = in.readInt();
        // A zero presence byte means no int follows, so nothing more is read for this object.
        if (in.readByte() == 0) {
            resolvedData = null;
        } else {
            resolvedData = in.readInt();
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(attributeId);
        // Example: null writes the id and byte 0, while 7 writes the id, byte 1, then 7. The byte
        // keeps null apart from 0.
        if (resolvedData == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(resolvedData);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<IntegerResolvedDataResult> CREATOR = new Creator<IntegerResolvedDataResult>() {
        @Override
        public IntegerResolvedDataResult createFromParcel(Parcel in) {
            return new IntegerResolvedDataResult(in);
        }

        @Override
        public IntegerResolvedDataResult[] newArray(int size) {
            return new IntegerResolvedDataResult[size];
        }
    };
}
