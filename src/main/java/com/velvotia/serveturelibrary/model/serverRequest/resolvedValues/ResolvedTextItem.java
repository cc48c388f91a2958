/*
 * Holds a free-text answer, serializes it under value_text, and can pass between Android
 * components as a Parcelable carrying the text and the attribute id.
 */
package com.velvotia.serveturelibrary.model.serverRequest.resolvedValues;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class ResolvedTextItem extends ResolvedRegistrationItem implements Parcelable {

    private String text;
    /**
     * Public copy of the attribute id, kept alongside the one given to the superclass; this is the
     * value the parcel carries.
     */
    public int attributeId;

    public ResolvedTextItem() { }

    public ResolvedTextItem(String name, int attributeId, String text) {
        super(attributeId, name);
        this.text = text;
        this.attributeId = attributeId;
    }


    @Override
    public JsonElement getAsJson() {
        JsonObject object = getBaseJsonObject();
        object.addProperty("value_text", text);
        return object;
    }

    /**
     * Reads the fields in the same order writeToParcel writes them, string then int; changing one
     * order without the other corrupts the rebuilt object.
     */
    protected ResolvedTextItem(Parcel in) {
        text = in.readString();
        attributeId = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(text);
        dest.writeInt(attributeId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ResolvedTextItem> CREATOR = new Creator<ResolvedTextItem>() {
        @Override
        public ResolvedTextItem createFromParcel(Parcel in) {
            return new ResolvedTextItem(in);
        }

        @Override
        public ResolvedTextItem[] newArray(int size) {
            return new ResolvedTextItem[size];
        }
    };

    public String getText() {
        return text;
    }
}
