package com.velvotia.serveturelibrary.model.requester.resolvedAttributes;

import com.google.gson.JsonObject;
import com.velvotia.serveturelibrary.model.Attribute;

/**
 * Sent unchanged as "value_decimal".
 */
public class DecimalResolvedAttribute extends ResolvedAttribute<Double> {
    public DecimalResolvedAttribute(Attribute attribute, Double resolvedData) {
        super(attribute, resolvedData);
    }

    @Override
    public String[] getResolvedDisplayValues() {
        // Uses the same hours-and-minutes split as counts, but with doubles, so 125.0 shows as
        // "2.0833333333333335:5.0".
        return new String[]{(resolvedData / 60) + ":" + (resolvedData % 60)};
    }

    @Override
    public JsonObject getAttributeJsonValue() {
        JsonObject value = getBaseJsonObject();

        value.addProperty("value_decimal", getResolvedData());

        return value;
    }
}
