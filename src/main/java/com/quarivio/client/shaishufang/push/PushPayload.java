/*
 * Read-only holder of a push message's type, value, title and extra strings; the class offers
 * getters only, so any field the message lacks reads back as null.
 */
package com.quarivio.client.shaishufang.push;

/**
 * The JSON content of a push message: type names the screen (BOOK, BOOKROOM, BOOKPOST, TIMELINE,
 * MESSAGE, WEBVIEW, DEALORDER), value the id it opens.
 */
public class PushPayload {
    private String type;
    private String value;
    private String title;
    private String extra;

    public String getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

    public String getTitle() {
        return title;
    }

    public String getExtra() {
        return extra;
    }
}
