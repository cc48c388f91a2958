/*
 * Holds the id of the one choice picked from a single-select list and serializes it as
 * value_single_list on the base JSON object.
 */
package com.velvotia.serveturelibrary.model.serverRequest.resolvedValues;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class ResolvedSingleListButton extends ResolvedRegistrationItem {

    private int selectionId;

    public ResolvedSingleListButton() { }

    public ResolvedSingleListButton(String name, int attributeId, int selectionId) {
        super(attributeId, name);
        this.selectionId = selectionId;
    }

    @Override
    public JsonElement getAsJson() {
        JsonObject object = getBaseJsonObject();
        // The id is written as a number; an instance from the no-argument constructor writes 0.
        object.addProperty("value_single_list", selectionId);
        return object;
    }
}
