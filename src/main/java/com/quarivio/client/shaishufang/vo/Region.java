/*
 * Stores a region's name and code as strings, and is Serializable so it can be written out whole
 * through Java serialization.
 */
package com.quarivio.client.shaishufang.vo;

import java.io.Serializable;

/** A province, city or district of the region table; its id is its code. */
public class Region implements Serializable {
    private String name;
    private String id;
    private String code;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
        // Sets id too, since id has no setter of its own: it stays null until the first call and
        // then always equals the latest code.
        this.id = code;
    }
}
