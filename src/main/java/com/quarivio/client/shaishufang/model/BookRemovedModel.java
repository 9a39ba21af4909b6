/*
 * Carries the outcome of removing a book as two strings, status and removed.
 */
package com.quarivio.client.shaishufang.model;

public class BookRemovedModel {
    private String status;
    private String removed;

    public String getStatus() {
        return status;
    }

    public String getRemoved() {
        return removed;
    }
}
