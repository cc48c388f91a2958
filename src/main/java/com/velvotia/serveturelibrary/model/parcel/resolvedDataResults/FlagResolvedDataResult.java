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
        // 2 reads back as null and any other nonzero byte as true; the field order must match writeToParcel.
        byte flag = in.readByte();
        resolvedData = flag == 2 ? null : flag != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(attributeId);
        // Stored as one byte after the attribute id: 1 for true, 0 for false, 2 for null.
        dest.writeByte((byte) (resolvedData == null ? 2 : resolvedData ? 1 : 0));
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
