/*
 * Turns an image file into a Base64 JPEG string once, at construction, and adds that string under
 * value_image when the item is serialized.
 */
package com.velvotia.serveturelibrary.model.serverRequest.resolvedValues;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Base64;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;

public class ResolvedImageItem extends ResolvedRegistrationItem {

    private String encodedImage;

    public ResolvedImageItem(int attributeId, String name, Uri imageUri) {
        super(attributeId, name);
        // Decodes from the URI's path, so the URI must point at a local file; decodeFile returns
        // null when the file is missing or is not a readable image.
        Bitmap source = BitmapFactory.decodeFile(imageUri.getPath());
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // On a failed decode nothing is compressed, so the encoded string is built from zero bytes
        // instead of throwing.
        if (source != null) {
            source.compress(Bitmap.CompressFormat.JPEG,80,byteArrayOutputStream);
        }
        byte[] bytes = byteArrayOutputStream.toByteArray();
        encodedImage = Base64.encodeToString(bytes,Base64.DEFAULT);
    }

    @Override
    public JsonElement getAsJson() {
        JsonObject object = getBaseJsonObject();
        object.addProperty("value_image", encodedImage);
        return object;
    }
}
