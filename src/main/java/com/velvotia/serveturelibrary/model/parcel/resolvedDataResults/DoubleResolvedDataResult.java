/*
 * Carries a Double value with an attribute id through an Android Parcel. writeToParcel writes the
 * id, then a presence byte, then the double only when it is present. The Parcel constructor,
 * reached through CREATOR, reads the same fields back in the same order, so both sides must change
 * together.
 */
package com.velvotia.serveturelibrary.model.parcel.resolvedDataResults;

import android.os.Parcel;
import android.os.Parcelable;

public class DoubleResolvedDataResult extends ResolvedDataResult<Double> implements Parcelable {

    Double resolvedData;


    public DoubleResolvedDataResult() {
    }

    public DoubleResolvedDataResult(int attatchmentId, Double data){
        super(attatchmentId);

        resolvedData = data;
    }

    @Override
    public Double getResolvedData() {
        return resolvedData;
    }


    /**
     * Reads must mirror writeToParcel: the id first, then the presence byte, and the double only
     * when that byte is nonzero.
     */
    protected DoubleResolvedDataResult(Parcel in) {
        attributeId = in.readInt();
        if (in.readByte() == 0) {
            resolvedData = null;
        } else {
            resolvedData = in.readDouble();
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(attributeId);
        // Example: null writes the id and byte 0 only, while 2.5 writes the id, byte 1, then 2.5.
        if (resolvedData == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeDouble(resolvedData);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DoubleResolvedDataResult> CREATOR = new Creator<DoubleResolvedDataResult>() {
        @Override
        public DoubleResolvedDataResult createFromParcel(Parcel in) {
            return new DoubleResolvedDataResult(in);
        }

        @Override
        public DoubleResolvedDataResult[] newArray(int size) {
            return new DoubleResolvedDataResult[size];
        }
    };
}
