/*
 * Represents one selectable option with an integer id, a name, a selected flag and two optional
 * strings, ext_code and desc. It can be sent through Java serialization or an Android Parcel, and
 * the Parcel path carries all five fields. Equality and hashing use only id and name, so two
 * choices that differ only in selection or extra text compare equal.
 */
package com.velvotia.serveturelibrary.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class ListChoice implements SingleChoiceItem, Serializable, Parcelable {
    public String desc;
    int choiceId;
    String name;
    String ext_code;
    boolean selected;

    public ListChoice(int id, String name) {
        choiceId = id;
        this.name = name;
    }

    public ListChoice(int id) {
        choiceId = id;
    }

    /**
     * Leaves every field at its default: id 0, null strings, not selected. copy starts from this
     * and then fills in each field.
     */
    public ListChoice() {

    }

    public ListChoice(int choiceId, String name, boolean selected) {
        this.choiceId = choiceId;
        this.name = name;
        this.selected = selected;
    }

    public String getName() {
        return name;
    }

    public int getId() {
        return choiceId;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * Returns the same text as getName and toString, so a null name gives null display text.
     */
    @Override
    public String getItemDisplay() {
        return name;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getExt_code() {
        return ext_code;
    }

    @Override
    public String toString() {
        return name;
    }

    /**
     * Name comparison is null-safe, so two null names match. selected, ext_code and desc are
     * ignored, which is why hashCode must keep using only choiceId and name.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof ListChoice) {
            ListChoice choice = (ListChoice) obj;
            if (choice.choiceId == choiceId
                    && (choice.name == null ? name == null : choice.name.equals(name))) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Combines the same two fields that equals compares; for example, id 3 with a null name
        // gives 31*3+0 = 93.
        return 31 * choiceId + (name == null ? 0 : name.hashCode());
    }

    /**
     * Assigns each field one by one, so the copy shares the same String references, which are
     * immutable.
     */
    public ListChoice copy() {
        ListChoice list = new ListChoice();
        list.name = name;
        list.choiceId = choiceId;
        list.selected = selected;
        list.ext_code = ext_code;
        list.desc = desc;
        return list;
    }

    /**
     * Fields are read in exactly the order writeToParcel writes them: id, name, selected byte,
     * ext_code, desc. Both methods must change together.
     */
    protected ListChoice(Parcel in) {
        choiceId = in.readInt();
        name = in.readString();
        selected = in.readByte() != 0;
        ext_code = in.readString();
        desc = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(choiceId);
        dest.writeString(name);
        dest.writeByte((byte) (selected ? 1 : 0));
        dest.writeString(ext_code);
        dest.writeString(desc);
    }

    public static final Creator<ListChoice> CREATOR = new Creator<ListChoice>() {
        @Override
        public ListChoice createFromParcel(Parcel in) {
            return new ListChoice(in);
        }

        @Override
        public ListChoice[] newArray(int size) {
            return new ListChoice[size];
        }
    };
}
