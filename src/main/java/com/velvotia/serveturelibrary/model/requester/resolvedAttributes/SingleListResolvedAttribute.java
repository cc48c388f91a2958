/*
 * Holds one chosen list entry, shows it by its name, and sends its id under "value_single_list".
 */
package com.velvotia.serveturelibrary.model.requester.resolvedAttributes;

import com.google.gson.JsonObject;
import com.velvotia.serveturelibrary.model.Attribute;
import com.velvotia.serveturelibrary.model.ListChoice;

public class SingleListResolvedAttribute extends ResolvedAttribute<ListChoice> {
    public SingleListResolvedAttribute(Attribute attribute, ListChoice resolvedData) {
        super(attribute, resolvedData);
    }

    @Override
    public String[] getResolvedDisplayValues() {
        return new String[]{getResolvedData().getName()};
    }

    @Override
    public JsonObject getAttributeJsonValue() {
        JsonObject json = super.getAttributeJsonValue();

        // With no choice set, the key is left out and only the base fields remain; display still
        // needs a choice, since it calls getName directly.
        if (getResolvedData() != null) json.addProperty("value_single_list", getResolvedData().getId());

        return json;
    }
}
