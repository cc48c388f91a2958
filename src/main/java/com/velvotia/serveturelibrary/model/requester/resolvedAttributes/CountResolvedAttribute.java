/*
 * Holds a whole number of minutes, shows it as hours and minutes, and sends the raw count under
 * "value_count" beside the base attribute id and name.
 */
package com.velvotia.serveturelibrary.model.requester.resolvedAttributes;

import com.google.gson.JsonObject;
import com.velvotia.serveturelibrary.model.Attribute;

public class CountResolvedAttribute extends ResolvedAttribute<Integer> {
    public CountResolvedAttribute(Attribute attribute, Integer resolvedData) {
        super(attribute, resolvedData);
    }

    @Override
    public String[] getResolvedDisplayValues() {
        // Splits minutes into hours and two-digit minutes, so 125 shows as "2:05".
        return new String[]{(resolvedData / 60) + ":" + (resolvedData % 60 < 10 ? "0" : "") + (resolvedData % 60)};
    }

    @Override
    public JsonObject getAttributeJsonValue() {
        JsonObject value = getBaseJsonObject();

        // The raw minute total is sent, so 125 goes out as the number 125 rather than "2:05".
        value.addProperty("value_count", getResolvedData());

        return value;
    }
}
