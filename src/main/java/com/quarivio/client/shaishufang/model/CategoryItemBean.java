/*
 * A category as a name and an id, both read-only text.
 */
package com.quarivio.client.shaishufang.model;

public class CategoryItemBean {
    private String name;
    private String id;

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }
}
