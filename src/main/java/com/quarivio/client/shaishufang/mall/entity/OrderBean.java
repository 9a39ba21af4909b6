/*
 * Models both an order list and its entries in one class. The orders field nests further OrderBean
 * objects, so the same type serves as the holder of a list and as each entry in it.
 */
package com.quarivio.client.shaishufang.mall.entity;

import java.util.List;

public class OrderBean {
    private List<OrderBean> orders;
    private int status;
    private String createTime;
    private String bids;
    private String count;
    private String totalPrice;
    private String orderNumber;
    private List<Books> books;
    private String type;
    /**
     * waybill_number keeps its underscore name, and the getter for count is spelled getcount, all
     * in lowercase.
     */
    private String waybill_number;

    public List<OrderBean> getOrders() {
        return orders;
    }

    public int getStatus() {
        return status;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getBids() {
        return bids;
    }

    public void setBids(String bids) {
        this.bids = bids;
    }

    public String getcount() {
        return count;
    }

    public String getTotalPrice() {
        return totalPrice;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public List<Books> getBooks() {
        return books;
    }

    public String getType() {
        return type;
    }

    public String getWaybill_number() {
        return waybill_number;
    }

    /**
     * Per-book thumbnail data: an image string and a book id only.
     */
    public static class Books {
        private String img;
        private String bid;

        public String getImg() {
            return img;
        }

        public String getBid() {
            return bid;
        }
    }
}
