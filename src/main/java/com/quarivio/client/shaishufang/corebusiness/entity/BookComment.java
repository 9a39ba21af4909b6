/*
 * Holds a list of posts with a total that arrives as a String rather than a number, so callers
 * must parse it before doing any arithmetic on it.
 */
package com.quarivio.client.shaishufang.corebusiness.entity;

import com.quarivio.client.shaishufang.model.BookPostDetailModel;

import java.util.ArrayList;

/** A book's posts (long comments), one page: api2/bookpost/list. */
public class BookComment {
    private ArrayList<BookPostDetailModel> list;
    private String total;

    public ArrayList<BookPostDetailModel> getList() {
        return list;
    }

    public String getTotal() {
        return total;
    }
}
