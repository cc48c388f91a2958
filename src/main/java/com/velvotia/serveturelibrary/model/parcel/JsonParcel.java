package com.velvotia.serveturelibrary.model.parcel;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.Serializable;

/**
 * Serializable holder for a Gson JsonObject, stored as its JSON string.
 */
public class JsonParcel implements Serializable {
    private String jsonString;

    /**
     * Keeps only the JSON text, so the parcel does not depend on JsonObject itself being
     * serializable.
     */
    public JsonParcel(JsonObject obj) {
        this.jsonString = obj.toString();
    }

    public JsonObject getObj() {
        // Parses a new JsonObject on every call, so changes to the result are not stored back.
        return (JsonObject)new JsonParser().parse(jsonString);
    }
}
