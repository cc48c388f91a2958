package com.velvotia.serveturelibrary.dynamic.model.dynamicFields;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonObject;

/**
 * A whole-number field: a count, a duration in minutes, a distance or a rating, depending on its
 * widget type. -1 means the user cleared it.
 */
public class CountDynamicField extends DynamicField implements Parcelable {
    private int count;
    private int max;
    private int min;
    private int increment;

    public CountDynamicField() {
    }

    public CountDynamicField(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        this.max = max;
    }

    public int getMin() {
        return min;
    }

    public void setMin(int min) {
        this.min = min;
    }

    public int getIncrement() {
        return increment;
    }

    public void setIncrement(int increment) {
        this.increment = increment;
    }

    protected CountDynamicField(Parcel in) {
        super(in);
        count = in.readInt();
        max = in.readInt();
        min = in.readInt();
        increment = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(count);
        dest.writeInt(max);
        dest.writeInt(min);
        dest.writeInt(increment);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CountDynamicField> CREATOR = new Creator<CountDynamicField>() {
        @Override
        public CountDynamicField createFromParcel(Parcel in) {
            return new CountDynamicField(in);
        }

        @Override
        public CountDynamicField[] newArray(int size) {
            return new CountDynamicField[size];
        }
    };

    @Override
    public boolean isFilled() {
        return count != 0 && count != -1;
    }

    @Override
    public JsonObject getResolvedValue() {
        JsonObject jsonObject = super.getResolvedValue();
        jsonObject.addProperty("value_count", count);
        return jsonObject;
    }

    @Override
    public void update(JsonObject jsonObject) {
        super.update(jsonObject);
        count = jsonObject.get("value_count").getAsInt();
    }
}
