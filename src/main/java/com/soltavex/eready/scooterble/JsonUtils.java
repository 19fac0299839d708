/*
 * Converts the key-server request and reply objects to and from JSON with one Gson that is built
 * once when the class loads. Only fields marked @Expose are read or written. Every byte[] goes
 * through ByteArrayAdapter as one Base64 string instead of Gson's default array of numbers.
 * serialize and deserialize pass straight to that Gson.
 */
package com.soltavex.eready.scooterble;

import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/**
 * JSON of the key-server bodies: only @Expose fields, byte[] as Base64 (DEFAULT), UUID as text.
 */
public class JsonUtils {
    private static final Gson GSON = new GsonBuilder()
            .excludeFieldsWithoutExposeAnnotation()
            .registerTypeAdapter(byte[].class, new ByteArrayAdapter())
            .create();

    public static String serialize(Object object) {
        return GSON.toJson(object);
    }

    public static <T> T deserialize(String json, Class<T> cls) {
        return GSON.fromJson(json, cls);
    }

    /**
     * Both directions must use the same flag. DEFAULT output may hold line breaks, and decode with
     * DEFAULT accepts them; three bytes, for example, become four characters.
     */
    private static class ByteArrayAdapter implements JsonSerializer<byte[]>, JsonDeserializer<byte[]> {
        @Override
        public JsonElement serialize(byte[] bytes, Type type, JsonSerializationContext context) {
            return new JsonPrimitive(Base64.encodeToString(bytes, Base64.DEFAULT));
        }

        @Override
        public byte[] deserialize(JsonElement element, Type type, JsonDeserializationContext context) {
            return Base64.decode(element.getAsString(), Base64.DEFAULT);
        }
    }
}
