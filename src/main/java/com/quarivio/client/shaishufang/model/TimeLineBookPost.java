/*
 * A timeline post reduced to its id, kept in a Serializable object.
 */
package com.quarivio.client.shaishufang.model;

import java.io.Serializable;

public class TimeLineBookPost implements Serializable {
    private String id;

    public String getId() {
        return id;
    }
}
