/*
 * Describes one form attribute as parsed by Gson: its id, label texts, widget type, validation
 * limits, numeric range and step, an optional list of choices and nested child attributes. Fields
 * without @SerializedName take their JSON key from the Java field name. The class is also
 * Parcelable and writes every field in a fixed order that the Parcel constructor reads back.
 * Choices and children are written as typed lists, so a whole tree of attributes fits in one
 * parcel.
 */
package com.velvotia.serveturelibrary.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.List;

public class RegistrationInfo implements Parcelable {
    String name;

    @SerializedName("attrib_id")
    int attributeId;
    String type;
    int order;
    boolean display;
    int widgetType;
    String defaultText;
    String displayName;

    int defaultCount;
    int maxLength;
    boolean required;
    boolean readOnly;
    List<ListChoice> choiceList;
    int instanceCount;
    /**
     * Child attributes nest recursively and are parcelled with this class's own CREATOR.
     */
    List<RegistrationInfo> childAttribs;

    @SerializedName("max_amount")
    double maxAmount;

    @SerializedName("min_amount")
    double minAmount;

    @SerializedName("inc_amount")
    double increaseAmount;

    public String getName() {
        return name;
    }

    /**
     * Sorts the stored list in place on every call, by display text and ignoring case, so both the
     * returned reference and any later parcel write see that order. A null list is returned
     * unchanged.
     */
    public List<ListChoice> getChoiceList() {
        if (choiceList != null) {
            Collections.sort(choiceList, (t1, t2) -> t1.getItemDisplay().compareToIgnoreCase(t2.getItemDisplay()));
        }
        return choiceList;
    }

    public List<RegistrationInfo> getChildAttribs() {
        return childAttribs;
    }

    public String getType() {
        return type;
    }

    public int getAttributeId() {
        return attributeId;
    }

    public int getOrder() {
        return order;
    }

    public int getWidgetType() {
        return widgetType;
    }

    public String getDefaultText() {
        return defaultText;
    }

    public String getDisplayName() {
        return displayName;
    }

    public boolean isDisplay() {
        return display;
    }

    public int getDefaultCount() {
        return defaultCount;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public int getMaxLength() {
        return maxLength;
    }

    public boolean isRequired() {
        return required;
    }

    public int getInstanceCount() {
        return instanceCount;
    }

    public double getMaxAmount() {
        return maxAmount;
    }

    public double getMinAmount() {
        return minAmount;
    }

    public double getIncreaseAmount() {
        return increaseAmount;
    }

    /**
     * Must read exactly what writeToParcel writes, in the same order and with the same types.
     * Swapping two reads of the same type would silently mix up values rather than fail.
     */
    protected RegistrationInfo(Parcel in) {
        attributeId = in.readInt();
        name = in.readString();
        display = in.readByte() != 0;
        type = in.readString();
        order = in.readInt();
        widgetType = in.readInt();
        displayName = in.readString();
        instanceCount = in.readInt();
        defaultText = in.readString();
        defaultCount = in.readInt();
        readOnly = in.readByte() != 0;
        maxLength = in.readInt();
        required = in.readByte() != 0;
        // A list written as null comes back null, so choiceList and childAttribs keep the
        // difference between null and empty across the parcel.
        choiceList = in.createTypedArrayList(ListChoice.CREATOR);
        childAttribs = in.createTypedArrayList(CREATOR);
        maxAmount = in.readDouble();
        minAmount = in.readDouble();
        increaseAmount = in.readDouble();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(attributeId);
        dest.writeString(name);
        // Booleans travel as a single byte, 1 or 0, matching the readByte() != 0 checks in the
        // constructor.
        dest.writeByte((byte) (display ? 1 : 0));
        dest.writeString(type);
        dest.writeInt(order);
        dest.writeInt(widgetType);
        dest.writeString(displayName);
        dest.writeInt(instanceCount);
        dest.writeString(defaultText);
        dest.writeInt(defaultCount);
        dest.writeByte((byte) (readOnly ? 1 : 0));
        dest.writeInt(maxLength);
        dest.writeByte((byte) (required ? 1 : 0));
        dest.writeTypedList(choiceList);
        dest.writeTypedList(childAttribs);
        dest.writeDouble(maxAmount);
        dest.writeDouble(minAmount);
        dest.writeDouble(increaseAmount);
    }

    public static final Creator<RegistrationInfo> CREATOR = new Creator<RegistrationInfo>() {
        @Override
        public RegistrationInfo createFromParcel(Parcel in) {
            return new RegistrationInfo(in);
        }

        @Override
        public RegistrationInfo[] newArray(int size) {
            return new RegistrationInfo[size];
        }
    };
}
