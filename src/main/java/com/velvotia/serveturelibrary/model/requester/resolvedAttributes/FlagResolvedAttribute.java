/*
 * Holds a Boolean, shows it as "true" or "false", and sends it under "value_flag" on top of the
 * base JSON from the superclass.
 */
package com.velvotia.serveturelibrary.model.requester.resolvedAttributes;

import com.google.gson.JsonObject;
import com.velvotia.serveturelibrary.model.Attribute;

public class FlagResolvedAttribute extends ResolvedAttribute<Boolean> {
    public FlagResolvedAttribute(Attribute attribute, Boolean resolvedData) {
        super(attribute, resolvedData);
    }

    @Override
    public String [] getResolvedDisplayValues() {
        return new String[]{resolvedData.toString()};
    }

    @Override
    public JsonObject getAttributeJsonValue() {
        // The superclass returns the base object with the attribute id and name, and the flag is
        // added to it.
        JsonObject json = super.getAttributeJsonValue();

        json.addProperty("value_flag", getResolvedData());

        return json;
    }
}
