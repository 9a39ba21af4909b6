/*
 * Carries order lists from a response: unpaid and paid orders in two separate lists, plus a
 * general orderList. Each list is null until its setter is called.
 */
package com.quarivio.client.shaishufang.mall.entity;

import java.util.List;

public class OrderListResult {
    private List<OrderBean> unpaidOrders;
    private List<OrderBean> paidOrders;

    /**
     * Kept apart from the paid and unpaid lists; nothing here fills it from them or keeps the
     * three in step.
     */
    private List<OrderBean> orderList;

    public List<OrderBean> getUnpaidOrders() {
        return unpaidOrders;
    }

    public void setUnpaidOrders(List<OrderBean> unpaidOrders) {
        this.unpaidOrders = unpaidOrders;
    }

    public List<OrderBean> getPaidOrders() {
        return paidOrders;
    }

    public void setPaidOrders(List<OrderBean> paidOrders) {
        this.paidOrders = paidOrders;
    }

    public List<OrderBean> getOrderList() {
        return orderList;
    }

    public void setOrderList(List<OrderBean> orderList) {
        this.orderList = orderList;
    }
}
