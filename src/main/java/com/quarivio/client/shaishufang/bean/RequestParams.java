/*
 * Wraps a LinkedHashMap so keys come back in first-insertion order; putting an existing key
 * replaces its value without moving it.
 */
package com.quarivio.client.shaishufang.bean;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The parameters of a request of the XML layer, kept in the order they were put.
 */
public class RequestParams {
    private final LinkedHashMap<String, String> values = new LinkedHashMap<>();

    public void put(String key, String value) {
        values.put(key, value);
    }

    public String getValue(String key) {
        return values.get(key);
    }

    public void remove(String key) {
        values.remove(key);
    }

    public int size() {
        return values.size();
    }

    public String getKey(int index) {
        // Copies all keys on each call, so looping over every index is quadratic; an index out of
        // range throws IndexOutOfBoundsException.
        List<String> keys = new ArrayList<>(values.keySet());
        return keys.get(index);
    }
}
