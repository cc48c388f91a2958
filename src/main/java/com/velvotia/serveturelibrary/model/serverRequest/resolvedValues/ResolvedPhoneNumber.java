/*
 * Holds a phone number answer together with its phone type, and serializes the number under
 * value_text on top of the base JSON object.
 */
package com.velvotia.serveturelibrary.model.serverRequest.resolvedValues;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class ResolvedPhoneNumber extends ResolvedRegistrationItem {
    private int phoneType;
    private String number;

    public ResolvedPhoneNumber() {}

    public ResolvedPhoneNumber(int phoneType, int attributeId, String number, String name) {
        super(attributeId, name);
        this.phoneType = phoneType;
        this.number = number;
    }

    @Override
    public JsonElement getAsJson() {
        JsonObject object = getBaseJsonObject();
        // Uses the same value_text key as plain text answers, so the number reaches the server as
        // a text value.
        object.addProperty("value_text", number);
        return object;
    }
}
