/*
 * Holds the flags an attribute has for one request type: required, displayed and read-only. It can
 * be copied, Java-serialized or passed through a Parcel. The type constants run from ALL_TYPES (0)
 * to JOB (3), but the type field itself is not checked against them.
 */
package com.velvotia.serveturelibrary.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class TypeFlags implements Serializable, Parcelable {
    public static final int ALL_TYPES = 0;
    public static final int SCHEDULED = 1;
    public static final int NOW = 2;
    public static final int JOB = 3;

    /**
     * A public, mutable static, so one value is shared by every caller in the process; it starts
     * at SCHEDULED.
     */
    public static int SELECTED_TYPE_FLAG = 1;

    int type;
    boolean required, display, readOnly;

    public boolean shouldDisplay() {
        return display;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public boolean isRequired() {
        return required;
    }

    public TypeFlags(int type, boolean required, boolean display, boolean readOnly) {
        this.type = type;
        this.required = required;
        this.display = display;
        this.readOnly = readOnly;
    }

    public TypeFlags() {
    }

    /**
     * Returns an independent instance; changing the copy leaves this one untouched.
     */
    public TypeFlags copy() {
        return new TypeFlags(this.type, this.required, this.display, this.readOnly);
    }

    /**
     * Reads must follow writeToParcel's order: the int, then required, display and readOnly as
     * single bytes, where any non-zero byte means true.
     */
    protected TypeFlags(Parcel in) {
        type = in.readInt();
        required = in.readByte() != 0;
        display = in.readByte() != 0;
        readOnly = in.readByte() != 0;
    }

    public static final Creator<TypeFlags> CREATOR = new Creator<TypeFlags>() {
        @Override
        public TypeFlags createFromParcel(Parcel in) {
            return new TypeFlags(in);
        }

        @Override
        public TypeFlags[] newArray(int size) {
            return new TypeFlags[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeByte((byte) (required ? 1 : 0));
        dest.writeByte((byte) (display ? 1 : 0));
        dest.writeByte((byte) (readOnly ? 1 : 0));
    }
}
