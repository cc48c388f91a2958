/*
 * Pairs a MeetingPlace with an attribute id and carries both through an Android Parcel, the id as
 * an int followed by the place as a nested Parcelable.
 */
package com.velvotia.serveturelibrary.model.parcel.resolvedDataResults;

import android.os.Parcel;
import android.os.Parcelable;

import com.velvotia.serveturelibrary.model.MeetingPlace;

public class PlaceResolvedDataResult extends ResolvedDataResult<MeetingPlace> implements Parcelable {

    MeetingPlace resolvedData;


    public PlaceResolvedDataResult() {
    }

    public PlaceResolvedDataResult(int attatchmentId, MeetingPlace data){
        super(attatchmentId);

        resolvedData = data;
    }

    @Override
    public MeetingPlace getResolvedData() {
        return resolvedData;
    }


    protected PlaceResolvedDataResult(Parcel in) {
        attributeId = in.readInt();
        // This must follow the write order: the id, then the place. The MeetingPlace class loader
        // is needed to rebuild the nested object, and a null place comes back as null.
        resolvedData = in.readParcelable(MeetingPlace.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(attributeId);
        dest.writeParcelable(resolvedData, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this static CREATOR field to rebuild single instances and arrays of them.
     */
    public static final Creator<PlaceResolvedDataResult> CREATOR = new Creator<PlaceResolvedDataResult>() {
        @Override
        public PlaceResolvedDataResult createFromParcel(Parcel in) {
            return new PlaceResolvedDataResult(in);
        }

        @Override
        public PlaceResolvedDataResult[] newArray(int size) {
            return new PlaceResolvedDataResult[size];
        }
    };
}
