/*
 * Holds a double, shows it through String.valueOf, and sends it unchanged under "value_decimal"
 * beside the base attribute id and name.
 */
package com.velvotia.serveturelibrary.model.requester.resolvedAttributes;

import com.google.gson.JsonObject;
import com.velvotia.serveturelibrary.model.Attribute;

public class DecimalResolvedAttribute extends ResolvedAttribute<Double> {
    public DecimalResolvedAttribute(Attribute attribute, Double resolvedData) {
        super(attribute, resolvedData);
    }

    @Override
    public String[] getResolvedDisplayValues() {
        // Shows the decimal value itself, so 125.0 shows as "125.0".
        return new String[]{String.valueOf(resolvedData)};
    }

    @Override
    public JsonObject getAttributeJsonValue() {
        JsonObject value = getBaseJsonObject();

        // Gson stores the Double as a JSON number, and a null Double becomes a JSON null entry.
        value.addProperty("value_decimal", getResolvedData());

        return value;
    }
}
