package com.velvotia.serveturelibrary.model.parcel.resolvedDataResults;

import android.os.Parcelable;

/**
 * A resolved attribute value in parcelable form, so it can travel between activities: the
 * attribute id and the value. Each subclass parcels its own value type.
 */
public abstract class ResolvedDataResult<T> implements Parcelable {

    protected int attributeId;

    public ResolvedDataResult() {
    }

    public ResolvedDataResult(int attributeId) {
        this.attributeId = attributeId;
    }

    public int getAttributeId() {
        return attributeId;
    }

    public abstract T getResolvedData();
}
