package com.velvotia.serveturelibrary.model.parcel.resolvedDataResults;

import android.os.Parcel;
import android.os.Parcelable;

public class FlagResolvedDataResult extends ResolvedDataResult<Boolean> {

    Boolean resolvedData;

    public FlagResolvedDataResult() {
    }

    public FlagResolvedDataResult(int attatchmentId, Boolean data) {
        super(attatchmentId);

        resolvedData = data;
    }

    @Override
    public Boolean getResolvedData() {
        return resolvedData;
    }


    protected FlagResolvedDataResult(Parcel in) {
        attributeId = in.readInt();
        // Any nonzero byte reads back as true; the field order must match writeToParcel.
        resolvedData = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(attributeId);
        // Stored as one byte after the attribute id: 1 for true, 0 for false.
        dest.writeByte((byte) (resolvedData ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<FlagResolvedDataResult> CREATOR = new Parcelable.Creator<FlagResolvedDataResult>() {
        @Override
        public FlagResolvedDataResult createFromParcel(Parcel in) {
            return new FlagResolvedDataResult(in);
        }

        @Override
        public FlagResolvedDataResult[] newArray(int size) {
            return new FlagResolvedDataResult[size];
        }
    };
}
