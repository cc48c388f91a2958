/*
 * Base model for one form attribute. It carries what a screen needs to lay out and check a field:
 * identity, widget kind, label, order, flags, length limit and child fields. It also defines the
 * hooks each value type overrides: getResolvedValue starts the outgoing JSON with attrib_id and
 * name, isFilled reports whether a value exists, update applies a JSON value and clear resets it.
 * At this level clear and update do nothing and isFilled returns false. Subclasses call the Parcel
 * constructor and writeToParcel first and then append their own data, so this base layout must
 * stay fixed.
 */
package com.velvotia.serveturelibrary.dynamic.model.dynamicFields;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonObject;

import java.util.List;

public class DynamicField implements Parcelable {

    int attributeId;
    String name;  //internal name
    int widgetType; //type of UI object to be shown
    String displayName; //display description
    int order; //order in view
    boolean required; //required field
    boolean display; //visible
    boolean readOnly;
    int maxLength; //for text, what max length
    List<DynamicField> childAttribs; // attributes that should be shown when this has a value
    /**
     * For a child field, visibility follows parentHasValue instead of display; see isDisplay.
     */
    boolean isChild = false;
    private boolean parentHasValue = false;
    private int instanceCount;
    /**
     * Stays -1 until a record id is assigned.
     */
    private int recordId = -1;
    private int tempId;

    String type;

    /**
     * True for any non-null list, even an empty one.
     */
    public boolean hasChildAttribs() {
        return childAttribs != null;
    }

    public void setIsChild(boolean isChild) {
        this.isChild = isChild;
    }

    public boolean isChild() {
        return isChild;
    }

    public boolean isParentHasValue() {
        return parentHasValue;
    }

    public void setParentHasValue(boolean parentHasValue) {
        this.parentHasValue = parentHasValue;
    }

    /**
     * Receives the parent's attribute id and whether the fields attached to it should be shown or
     * hidden.
     */
    public interface ShowChildrenCallback {
        public void showChildren(int parentAttribId, boolean shouldShow);
    }

    public int getAttributeId() {
        return attributeId;
    }

    public void setAttributeId(int attributeId) {
        this.attributeId = attributeId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getWidgetType() {
        return widgetType;
    }

    public void setWidgetType(int widgetType) {
        this.widgetType = widgetType;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public int getOrder() {
        return order;
    }

    public int getInstanceCount() {
        return instanceCount;
    }

    public void setInstanceCount(int instanceCount) {
        this.instanceCount = instanceCount;
    }

    public int getRecordId() {
        return recordId;
    }

    public void setRecordId(int recordId) {
        this.recordId = recordId;
    }

    public int getTempId() {
        return tempId;
    }

    public void setTempId(int tempId) {
        this.tempId = tempId;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public boolean isRequired() {
        return required;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    /**
     * For a child, the display flag is ignored, so a child with display true and parentHasValue
     * false is hidden.
     */
    public boolean isDisplay() {
        if (isChild)
            return parentHasValue; // children are displayed whenever parent value is set.
        else
            return display;
    }

    public void setDisplay(boolean display) {
        this.display = display;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getMaxLength() {
        return maxLength;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    public List<DynamicField> getChildAttribs() {
        return childAttribs;
    }

    public void setChildAttribs(List<DynamicField> childAttribs) {
        this.childAttribs = childAttribs;
    }


    public DynamicField() {
    }

    /**
     * Does nothing here; the list fields override it to deselect every choice.
     */
    public void clear() {
    }

    /**
     * Returns a new object on each call, so subclasses can add their value key, such as
     * "value_text", without touching shared state.
     */
    public JsonObject getResolvedValue() {
        JsonObject field = new JsonObject();
        field.addProperty("attrib_id", attributeId);
        field.addProperty("name", name);
        return field;
    }

    /**
     * A plain base field never counts as filled.
     */
    public boolean isFilled() {
        return false;
    }

    /**
     * Does nothing at this level; subclasses call it first and then read their own value key.
     */
    public void update(JsonObject jsonField) {
    }

    protected DynamicField(Parcel in) {
        // Values are read back in exactly the order writeToParcel writes them, so adding a field
        // means changing both methods at the same position.
        attributeId = in.readInt();
        name = in.readString();
        widgetType = in.readInt();
        displayName = in.readString();
        order = in.readInt();
        // Each boolean travels as one byte, 1 for true and 0 for false.
        required = in.readByte() != 0;
        display = in.readByte() != 0;
        readOnly = in.readByte() != 0;
        maxLength = in.readInt();
        // Children are written with their class name, so each one comes back as its own
        // subclass.
        childAttribs = in.readArrayList(DynamicField.class.getClassLoader());
        isChild = in.readByte() != 0;
        parentHasValue = in.readByte() != 0;
        type = in.readString();
        instanceCount = in.readInt();
        recordId = in.readInt();
        tempId = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(attributeId);
        dest.writeString(name);
        dest.writeInt(widgetType);
        dest.writeString(displayName);
        dest.writeInt(order);
        dest.writeByte((byte) (required ? 1 : 0));
        dest.writeByte((byte) (display ? 1 : 0));
        dest.writeByte((byte) (readOnly ? 1 : 0));
        dest.writeInt(maxLength);
        // A null list is written as a marker, so readArrayList gives back null rather than an
        // empty list.
        dest.writeList(childAttribs);
        dest.writeByte((byte) (isChild ? 1 : 0));
        dest.writeByte((byte) (parentHasValue ? 1 : 0));
        dest.writeString(type);
        dest.writeInt(instanceCount);
        dest.writeInt(recordId);
        dest.writeInt(tempId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Rebuilds a plain DynamicField; subclass instances must come through their own CREATOR to
     * keep their extra data.
     */
    public static final Creator<DynamicField> CREATOR = new Creator<DynamicField>() {
        @Override
        public DynamicField createFromParcel(Parcel in) {
            return new DynamicField(in);
        }

        @Override
        public DynamicField[] newArray(int size) {
            return new DynamicField[size];
        }
    };
}
