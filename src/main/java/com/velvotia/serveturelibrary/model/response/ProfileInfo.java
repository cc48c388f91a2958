/*
 * Describes one profile field as the server defines it: a label and key name, input limits, widget
 * type and display order, a numeric range and step, record and attribute ids, the current value as
 * raw JSON, and an optional list of choices. Selection state lives on the ListChoice objects,
 * which clearSelectedChoices and setSelectedChoice change in place. Instances pass between Android
 * components as parcels, and only the fields that writeToParcel writes survive that trip.
 */
package com.velvotia.serveturelibrary.model.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;
import com.velvotia.serveturelibrary.model.ListChoice;

import java.util.List;

public class ProfileInfo implements Parcelable {

    boolean readOnly;
    String displayName;
    String name;
    boolean required;
    int maxLength;
    int order;
    int widgetType;
    @SerializedName("min_amount")
    double minAmount;
    @SerializedName("max_amount")
    double maxAmount;
    @SerializedName("inc_amount")
    double increaseAmount;
    int instance_count;
    @SerializedName("record_id")
    int recordId;
    @SerializedName("attrib_id")
    int attributeId;
    String type;
    boolean display;
    /**
     * Holds the field's value as untyped JSON, so it may be a string, number, object or array
     * depending on the field; setData replaces it.
     */
    JsonElement data;
    List<ListChoice> choiceList;

    protected ProfileInfo(Parcel in) {
        // Booleans arrive as single bytes, where nonzero means true; the read order must match
        // writeToParcel exactly, and choiceList is rebuilt through ListChoice.CREATOR.
        readOnly = in.readByte() != 0;
        displayName = in.readString();
        name = in.readString();
        required = in.readByte() != 0;
        maxLength = in.readInt();
        order = in.readInt();
        widgetType = in.readInt();
        instance_count = in.readInt();
        recordId = in.readInt();
        attributeId = in.readInt();
        type = in.readString();
        display = in.readByte() != 0;
        choiceList = in.createTypedArrayList(ListChoice.CREATOR);
    }

    public static final Creator<ProfileInfo> CREATOR = new Creator<ProfileInfo>() {
        @Override
        public ProfileInfo createFromParcel(Parcel in) {
            return new ProfileInfo(in);
        }

        @Override
        public ProfileInfo[] newArray(int size) {
            return new ProfileInfo[size];
        }
    };

    public boolean isReadOnly() {
        return readOnly;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getName() {
        return name;
    }

    public int getRecordId() {
        return recordId;
    }

    public boolean isRequired() {
        return required;
    }

    public int getMaxLength() {
        return maxLength;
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

    public int getAttributeId() {
        return attributeId;
    }

    public String getType() {
        return type;
    }

    public boolean isDisplay() {
        return display;
    }

    public int getInstanceCount() {
        return instance_count;
    }

    public JsonElement getData() {
        return data;
    }

    public List<ListChoice> getChoiceList() {
        return choiceList;
    }

    public void setData(JsonElement data) {
        this.data = data;
    }

    public int getOrder() {
        return order;
    }

    public int getWidgetType() {
        return widgetType;
    }

    public void clearSelectedChoices() {
        // Marks every choice unselected, which requires choiceList to be non-null.
        for (int i=0;i<choiceList.size();i++) {
            choiceList.get(i).setSelected(false);
        }
    }

    public void setSelectedChoice(String name) {
        // Selects each choice whose name equals the argument exactly, case included, and clears
        // all the others. With choices A, B, C and name "B", only B ends up selected; a name not
        // in the list clears every choice.
        for (int i=0;i<choiceList.size();i++) {
            if (choiceList.get(i).getName().equals(name)) {
                choiceList.get(i).setSelected(true);
            } else {
                choiceList.get(i).setSelected(false);
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Booleans become 1 or 0 bytes; writeTypedList writes the list size and then each choice,
        // so createTypedArrayList on the reading side can rebuild them.
        dest.writeByte((byte) (readOnly ? 1 : 0));
        dest.writeString(displayName);
        dest.writeString(name);
        dest.writeByte((byte) (required ? 1 : 0));
        dest.writeInt(maxLength);
        dest.writeInt(order);
        dest.writeInt(widgetType);
        dest.writeInt(instance_count);
        dest.writeInt(recordId);
        dest.writeInt(attributeId);
        dest.writeString(type);
        dest.writeByte((byte) (display ? 1 : 0));
        dest.writeTypedList(choiceList);
    }
}
