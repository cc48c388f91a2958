/*
 * Base class for every resolved attribute: it pairs an Attribute with a typed value. Subclasses
 * supply the display strings and either extend the base JSON, which holds the attribute id and
 * name, or replace it.
 */
package com.velvotia.serveturelibrary.model.requester.resolvedAttributes;

import android.util.Log;

import com.google.gson.JsonObject;
import com.velvotia.serveturelibrary.model.Attribute;

import java.io.Serializable;

/**
 * Java serialization of an instance also writes the attribute and the resolved data, so their
 * types must be serializable too.
 */
public abstract class ResolvedAttribute<T> implements Serializable {
    protected T resolvedData;
    protected Attribute attribute;

    public ResolvedAttribute (Attribute attribute, T resolvedData) {
        this.resolvedData = resolvedData;
        this.attribute = attribute;
    }

    abstract public String[] getResolvedDisplayValues();

    public T getResolvedData() {
        return resolvedData;
    }

    public Attribute getAttribute() {
        return attribute;
    }

    public void setResolvedData(T data) {
        resolvedData = data;
    }

    /**
     * With a null attribute, an error is logged and the object comes back empty instead of
     * throwing.
     */
    protected JsonObject getBaseJsonObject() {
        JsonObject json = new JsonObject();

        if (attribute != null) {
            json.addProperty("attrib_id", attribute.getAttributeId());
            json.addProperty("name", attribute.getName());
        } else {
            Log.e("ResolvedAttribute", "attribute is null");
        }

        return json;
    }

    /**
     * Default JSON; subclasses reach it through super or getBaseJsonObject and add their own value
     * key.
     */
    public JsonObject getAttributeJsonValue() {
        return getBaseJsonObject();
    }

}
