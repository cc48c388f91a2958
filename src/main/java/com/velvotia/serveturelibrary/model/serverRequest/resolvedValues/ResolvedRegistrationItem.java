package com.velvotia.serveturelibrary.model.serverRequest.resolvedValues;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * A value the user gave for one registration or profile field, sent as a profile_info entry:
 * {attrib_id, name, value_…}. Subclasses add their own value key in getAsJson.
 */
public abstract class ResolvedRegistrationItem {

    private int attributeId;
    private String name;

    public ResolvedRegistrationItem() {
    }

    public ResolvedRegistrationItem(int attributeId, String name) {
        this.attributeId = attributeId;
        this.name = name;
    }

    public int getAttributeID() {
        return attributeId;
    }

    public String getName() {
        return name;
    }

    protected JsonObject getBaseJsonObject() {
        JsonObject object = new JsonObject();
        object.addProperty("attrib_id", attributeId);
        object.addProperty("name", name);
        return object;
    }

    public abstract JsonElement getAsJson();
}
