/*
 * Parses JSON text into an object of a class or a generic type with one shared Gson instance,
 * giving null instead of an exception when parsing fails.
 */
package com.quarivio.client.shaishufang.util;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

/**
 * Gson wrapper: text that is not JSON of the given shape gives null.
 */
public class JsonUtils {
    private static final Gson GSON = new Gson();

    public static <T> T fromJson(String json, Class<T> clazz) {
        try {
            return GSON.fromJson(json, clazz);
        } catch (JsonParseException e) {
            return null;
        }
    }

    /**
     * Takes a TypeToken so generic shapes such as lists keep their element type.
     */
    public static <T> T fromJson(String json, TypeToken<T> typeToken) {
        try {
            return GSON.fromJson(json, typeToken.getType());
        } catch (JsonParseException e) {
            return null;
        }
    }
}
