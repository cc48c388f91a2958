/*
 * Holds a meeting place, shows it by its name, and sends it as a nested "value_place" object with
 * its place id and name beside the base attribute fields.
 */
package com.velvotia.serveturelibrary.model.requester.resolvedAttributes;

import com.google.gson.JsonObject;
import com.velvotia.serveturelibrary.model.Attribute;
import com.velvotia.serveturelibrary.model.MeetingPlace;

public class MeetingPlaceResolvedAttribute extends ResolvedAttribute<MeetingPlace> {
    public MeetingPlaceResolvedAttribute(Attribute attribute, MeetingPlace resolvedData) {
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

        // The resolved data must be set here, since both getters are called on it directly.
        value.addProperty("place_id", getResolvedData().getPlaceId());
        value.addProperty("name", getResolvedData().getName());


        json.add("value_place", value);

        return json;
    }
}
