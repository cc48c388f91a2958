/*
 * Wraps an image dynamic field: the field's URI as text is the display value, and the JSON comes
 * wholly from the field itself.
 */
package com.velvotia.serveturelibrary.model.requester.resolvedAttributes;

import com.google.gson.JsonObject;
import com.velvotia.serveturelibrary.dynamic.model.dynamicFields.ImageDynamicField;
import com.velvotia.serveturelibrary.model.Attribute;

public class ImageResolvedAttribute extends ResolvedAttribute<ImageDynamicField> {
    public ImageResolvedAttribute(Attribute attribute, ImageDynamicField imageDynamicFieldData) {
        super(attribute, imageDynamicFieldData);

    }

    @Override
    public String[] getResolvedDisplayValues() {
        return new String[]{getResolvedData().getUri().toString()};
    }

    @Override
    public JsonObject getAttributeJsonValue() {

        // No base attribute id or name is added here, so whatever getResolvedValue returns is sent
        // as it is.
        return getResolvedData().getResolvedValue();
    }
}
