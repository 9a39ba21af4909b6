/*
 * Carries one category's name, shortcategory, status, total and URL, plus its ScanBook entries in
 * a public list.
 */
package com.quarivio.client.shaishufang.vo;

import java.util.ArrayList;

public class Categories {
    private String status;
    private String shortcategory;
    private String name;
    private String total;
    private String url;
    /**
     * Starts empty rather than null, so callers can add books without a check; nothing here keeps
     * it in step with total.
     */
    public ArrayList<ScanBook> books = new ArrayList<>();

    public void setStatus(String status) {
        this.status = status;
    }

    public void setShortcategory(String shortcategory) {
        this.shortcategory = shortcategory;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
