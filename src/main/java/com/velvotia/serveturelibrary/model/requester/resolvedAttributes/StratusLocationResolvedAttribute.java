/*
 * Holds a location, shows it by its name, and sends it as a nested "value_location" object that
 * carries only its location id.
 */
package com.velvotia.serveturelibrary.model.requester.resolvedAttributes;

import com.google.gson.JsonObject;
import com.velvotia.serveturelibrary.model.Attribute;
import com.velvotia.serveturelibrary.model.StratusLocation;

public class StratusLocationResolvedAttribute extends ResolvedAttribute<StratusLocation> {
    public StratusLocationResolvedAttribute(Attribute attribute, StratusLocation resolvedData) {
        super(attribute, resolvedData);
    }

    @Override
    public String[] getResolvedDisplayValues() {
        return new String[]{getResolvedData().getName()};
    }

    @Override
    public JsonObject getAttributeJsonValue() {
        JsonObject json = getBaseJsonObject();
        JsonObject value = new JsonObject();

        // Only the id is sent, and the name is used just for display.
        value.addProperty("location_id", getResolvedData().getLocationId());


        json.add("value_location", value);

        return json;
    }

}
