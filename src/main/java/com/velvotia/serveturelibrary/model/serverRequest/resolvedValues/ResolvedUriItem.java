package com.velvotia.serveturelibrary.model.serverRequest.resolvedValues;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Base64;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;

/**
 * An image picked during registration, kept as its file Uri. It is read and encoded (JPEG,
 * Base64) only when the form is sent, like ResolvedImageItem.
 */
public class ResolvedUriItem extends ResolvedRegistrationItem {

    private Uri uri;

    public ResolvedUriItem(Uri uri, int attributeId, String name) {
        super(attributeId, name);
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }

    @Override
    public JsonElement getAsJson() {
        Bitmap source = BitmapFactory.decodeFile(uri.getPath());
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        source.compress(Bitmap.CompressFormat.JPEG, 80, byteArrayOutputStream);
        JsonObject object = getBaseJsonObject();
        object.addProperty("value_image", Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.DEFAULT));
        return object;
    }
}
