/*
 * Holds a plain string, shows it unchanged, and sends it under "value_text" beside the base
 * attribute id and name.
 */
package com.velvotia.serveturelibrary.model.requester.resolvedAttributes;

import com.google.gson.JsonObject;
import com.velvotia.serveturelibrary.model.Attribute;

public class TextResolvedAttribute extends ResolvedAttribute<String> {
    public TextResolvedAttribute(Attribute attribute, String resolvedData) {
        super(attribute, resolvedData);
    }

    @Override
    public String[] getResolvedDisplayValues() {
        return new String[]{resolvedData};
    }

    @Override
    public JsonObject getAttributeJsonValue() {
        JsonObject json = super.getAttributeJsonValue();

        // A null string is stored in the JSON tree as a JSON null under "value_text".
        json.addProperty("value_text", getResolvedData());

        return json;
    }
}
