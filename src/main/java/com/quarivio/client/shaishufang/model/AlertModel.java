/*
 * Read-only alert record: a type string, the sending UserModel, a creation time and a reference
 * id, all kept as strings except the sender.
 */
package com.quarivio.client.shaishufang.model;

public class AlertModel {
    private String type;
    private UserModel from;
    private String create_time;
    private String ref_id;

    public String getType() {
        return type;
    }

    public UserModel getFrom() {
        return from;
    }

    public String getCreate_time() {
        return create_time;
    }

    public String getRef_id() {
        return ref_id;
    }
}
