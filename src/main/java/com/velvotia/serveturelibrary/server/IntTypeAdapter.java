package com.velvotia.serveturelibrary.server;

import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Reads an integer sent either as a number or as a string. null and "" read as null, which leaves
 * a primitive int field at its default of 0.
 */
public class IntTypeAdapter extends TypeAdapter<Integer> {

    @Override
    public void write(JsonWriter out, Integer value) throws IOException {
        if (value == null) {
            out.nullValue();
        } else {
            out.value(value);
        }
    }

    @Override
    public Integer read(JsonReader in) throws IOException {
        JsonToken token = in.peek();
        if (token == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        try {
            if (token == JsonToken.STRING) {
                String value = in.nextString();
                if (value.isEmpty()) {
                    return null;
                }
                return Integer.valueOf(value);
            }
            // A number such as 3.0 is accepted; 3.5 is not an integer and fails.
            return in.nextInt();
        } catch (NumberFormatException e) {
            throw new JsonSyntaxException(e);
        }
    }
}
