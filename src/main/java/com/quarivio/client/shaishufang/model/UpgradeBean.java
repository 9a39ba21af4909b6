/*
 * Describes an app update: an action, a display version, a message, a force flag, a url and a
 * version, all as text.
 */
package com.quarivio.client.shaishufang.model;

import java.io.Serializable;

public class UpgradeBean implements Serializable {
    private String action;
    private String disp_ver;
    private String message;
    /**
     * force_up is text, not a boolean, so compare its string value rather than testing it as true
     * or false.
     */
    private String force_up;
    private String url;
    private String version;

    public String getAction() {
        return action;
    }

    public String getDisp_ver() {
        return disp_ver;
    }

    public String getMessage() {
        return message;
    }

    public String getForce_up() {
        return force_up;
    }

    public String getUrl() {
        return url;
    }

    public String getVersion() {
        return version;
    }
}
