/*
 * A generic page: a list of T and a total as text, where T is fixed by the caller's declared type.
 */
package com.quarivio.client.shaishufang.model;

import java.util.ArrayList;

public class ListTotalResultModel<T> {
    private ArrayList<T> list;
    private String total;

    public ArrayList<T> getList() {
        return list;
    }

    public String getTotal() {
        return total;
    }
}
