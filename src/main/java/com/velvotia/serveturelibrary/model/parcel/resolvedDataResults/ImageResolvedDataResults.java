/*
 * Pairs an ImageDynamicField with an attribute id so both can cross an Android Parcel. The id is
 * written as an int and the field as a nested Parcelable. The Parcel constructor behind CREATOR
 * reads them back in that order.
 */
package com.velvotia.serveturelibrary.model.parcel.resolvedDataResults;

import android.os.Parcel;
import android.os.Parcelable;

import com.velvotia.serveturelibrary.dynamic.model.dynamicFields.ImageDynamicField;

public class ImageResolvedDataResults extends ResolvedDataResult<ImageDynamicField> implements Parcelable {

    ImageDynamicField resolvedData;


    public ImageResolvedDataResults() {
    }

    public ImageResolvedDataResults(int attatchmentId, ImageDynamicField data){
        super(attatchmentId);

        resolvedData = data;
    }

    @Override
    public ImageDynamicField getResolvedData() {
        return resolvedData;
    }


    protected ImageResolvedDataResults(Parcel in) {
        attributeId = in.readInt();
        // The ImageDynamicField class loader lets the Parcel rebuild the nested class from the
        // name that writeParcelable stored. A null field is written and read back as null.
        resolvedData = in.readParcelable(ImageDynamicField.class.getClassLoader());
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

    public static final Creator<ImageResolvedDataResults> CREATOR = new Creator<ImageResolvedDataResults>() {
        @Override
        public ImageResolvedDataResults createFromParcel(Parcel in) {
            return new ImageResolvedDataResults(in);
        }

        @Override
        public ImageResolvedDataResults[] newArray(int size) {
            return new ImageResolvedDataResults[size];
        }
    };
}
