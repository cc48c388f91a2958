/*
 * Pairs one ListChoice with an attribute id for passing through an Android Parcel. writeToParcel
 * stores the id, then the choice as a nested Parcelable. The Parcel constructor reached through
 * CREATOR reads them back in that order. getResolvedData returns the choice typed as Object.
 */
package com.velvotia.serveturelibrary.model.parcel.resolvedDataResults;

import android.os.Parcel;
import android.os.Parcelable;

import com.velvotia.serveturelibrary.model.ListChoice;

public class SingleChoiceResolvedDataResult extends ResolvedDataResult implements Parcelable {

    ListChoice resolvedData;

    public SingleChoiceResolvedDataResult() {
    }

    public SingleChoiceResolvedDataResult(int attatchmentId, ListChoice data) {
        super(attatchmentId);

        resolvedData = data;
    }

    @Override
    public Object getResolvedData() {
        return resolvedData;
    }

    protected SingleChoiceResolvedDataResult(Parcel in) {
        attributeId = in.readInt();
        // readParcelable returns the class that writeParcelable stored, so the cast holds for
        // parcels written by this class. A null choice comes back as null.
        resolvedData = (ListChoice) in.readParcelable(ListChoice.class.getClassLoader());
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

    public static final Creator<SingleChoiceResolvedDataResult> CREATOR = new Creator<SingleChoiceResolvedDataResult>() {
        @Override
        public SingleChoiceResolvedDataResult createFromParcel(Parcel in) {
            return new SingleChoiceResolvedDataResult(in);
        }

        @Override
        public SingleChoiceResolvedDataResult[] newArray(int size) {
            return new SingleChoiceResolvedDataResult[size];
        }
    };
}
