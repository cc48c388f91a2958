/*
 * Holds a list of ListChoice entries with an attribute id and moves them through an Android
 * Parcel. The id goes first as an int, then the list as a typed list. The Parcel constructor
 * behind CREATOR reads both back in that order, so the receiver gets a new list of newly built
 * ListChoice objects.
 */
package com.velvotia.serveturelibrary.model.parcel.resolvedDataResults;

import android.os.Parcel;
import android.os.Parcelable;

import com.velvotia.serveturelibrary.model.ListChoice;

import java.util.ArrayList;

public class MultiChoiceResolvedDataResult extends ResolvedDataResult implements Parcelable {

    ArrayList<ListChoice> resolvedData;

    public MultiChoiceResolvedDataResult(){}

    public MultiChoiceResolvedDataResult(int attatchmentId, ArrayList<ListChoice> data) {
        super(attatchmentId);

        resolvedData = data;
    }

    @Override
    public Object getResolvedData() {
        return resolvedData;
    }

    protected MultiChoiceResolvedDataResult(Parcel in) {
        attributeId = in.readInt();
        // ListChoice.CREATOR rebuilds each element. A null list, written as a negative count,
        // comes back as null.
        resolvedData = in.createTypedArrayList(ListChoice.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(attributeId);
        dest.writeTypedList(resolvedData);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MultiChoiceResolvedDataResult> CREATOR = new Creator<MultiChoiceResolvedDataResult>() {
        @Override
        public MultiChoiceResolvedDataResult createFromParcel(Parcel in) {
            return new MultiChoiceResolvedDataResult(in);
        }

        @Override
        public MultiChoiceResolvedDataResult[] newArray(int size) {
            return new MultiChoiceResolvedDataResult[size];
        }
    };
}
