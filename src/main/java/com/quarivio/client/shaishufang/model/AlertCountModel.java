/*
 * Serializable value holder for two string values, interaction and notify, read and written only
 * through its getters and setters.
 */
package com.quarivio.client.shaishufang.model;

import java.io.Serializable;

public class AlertCountModel implements Serializable{
    private static final long serialVersionUID = 1L;

    private String interaction;
    private String notify;

    public String getInteraction() {
        return interaction;
    }

    public void setInteraction(String interaction) {
        this.interaction = interaction;
    }

    public String getNotify() {
        return notify;
    }

    public void setNotify(String notify) {
        this.notify = notify;
    }
}
