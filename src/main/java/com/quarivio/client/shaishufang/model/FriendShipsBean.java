/*
 * An int total and a list of users. The total is not derived from the list, so the two can differ.
 */
package com.quarivio.client.shaishufang.model;

import java.util.List;

public class FriendShipsBean {
    private int total;
    private List<UserModel> list;

    public int getTotal() {
        return total;
    }

    public List<UserModel> getList() {
        return list;
    }
}
