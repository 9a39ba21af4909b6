/*
 * Holds one partner record as plain strings: platform, bindState, id, status, partnerId and login.
 * All are read through getters, but only id, status and login have setters.
 */
package com.quarivio.client.shaishufang.vo;

public class Partner {
    private String platform;
    /**
     * Text as received; nothing here maps it to a boolean.
     */
    private String bindState;
    private String id;
    private String status;
    private String partnerId;
    private String login;

    public String getPlatform() {
        return platform;
    }

    public String getBindState() {
        return bindState;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getPartnerId() {
        return partnerId;
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

}
