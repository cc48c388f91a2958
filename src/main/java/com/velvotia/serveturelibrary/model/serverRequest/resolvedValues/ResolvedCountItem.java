/*
 * Holds a numeric count answer for one attribute and serializes it as the base JSON object from
 * getBaseJsonObject plus a value_count field.
 */
package com.velvotia.serveturelibrary.model.serverRequest.resolvedValues;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class ResolvedCountItem extends ResolvedRegistrationItem {

    private int count;

    public ResolvedCountItem() {}

    public ResolvedCountItem(String name,  int attributeId, int count) {
        super(attributeId, name);
        this.count = count;
    }

    @Override
    public JsonElement getAsJson() {
        JsonObject object = getBaseJsonObject();
        // A count of 0 is still written, since an int field has no absent state.
        object.addProperty("value_count", count);
        return object;
    }

    public int getCount() {
        return count;
    }
}
