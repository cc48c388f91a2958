/*
 * Holds a numeric form value with minimum, maximum and increment bounds. When resolved, it adds
 * the value to the base field's JSON under "value_decimal", and update reads it back from the same
 * key. Parcelling appends the four doubles after the base field's data.
 */
package com.velvotia.serveturelibrary.dynamic.model.dynamicFields;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonObject;

public class DecimalDynamicField extends DynamicField implements Parcelable {
    private double data;
    private double maxAmount;
    private double minAmount;
    /**
     * Step size for the value; it is stored and parcelled here but has no getter.
     */
    private double increment;

    public DecimalDynamicField() {
    }

    public double getData() {
        return data;
    }

    public void setMaxAmount(double maxAmount) {
        this.maxAmount = maxAmount;
    }

    public void setMinAmount(double minAmount) {
        this.minAmount = minAmount;
    }

    public void setIncrement(double increment) {
        this.increment = increment;
    }

    public void setData(double data) {
        this.data = data;
    }

    public double getMaxAmount() {
        return maxAmount;
    }

    public double getMinAmount() {
        return minAmount;
    }

    protected DecimalDynamicField(Parcel in) {
        super(in);
        // Reads must follow the order writeToParcel uses (max, min, data, increment), not the
        // order the fields are declared in, or values land in the wrong fields.
        maxAmount = in.readDouble();
        minAmount = in.readDouble();
        data = in.readDouble();
        increment = in.readDouble();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeDouble(maxAmount);
        dest.writeDouble(minAmount);
        dest.writeDouble(data);
        dest.writeDouble(increment);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DecimalDynamicField> CREATOR = new Creator<DecimalDynamicField>() {
        @Override
        public DecimalDynamicField createFromParcel(Parcel in) {
            return new DecimalDynamicField(in);
        }

        @Override
        public DecimalDynamicField[] newArray(int size) {
            return new DecimalDynamicField[size];
        }
    };

    /**
     * Zero and -1 both count as unset, so 2.5 is filled while 0 or -1 is not; an answer of exactly
     * zero therefore reports as empty.
     */
    @Override
    public boolean isFilled() {
        return data != 0 && data != -1;
    }

    @Override
    public JsonObject getResolvedValue() {
        JsonObject jsonObject = super.getResolvedValue();
        jsonObject.addProperty("value_decimal", data);
        return jsonObject;
    }

    @Override
    public void update(JsonObject jsonObject) {
        super.update(jsonObject);
        // Throws if the object has no "value_decimal", because Gson's get returns null for a
        // missing key.
        data = jsonObject.get("value_decimal").getAsDouble();
    }
}
