/*
 * Models an order detail payload that can carry an Order under either order_detail or order. An
 * Order holds its status, address and string totals, one MallList item and a list of MallList
 * packages.
 */
package com.quarivio.client.shaishufang.mall.entity;

import java.util.List;

public class OrderDetail {
    private Order order_detail;
    private Order order;

    public Order getOrder_detail() {
        return order_detail;
    }

    public Order getOrder() {
        return order;
    }

    /**
     * Each book attribute is a separate list, so the lists can differ in length. Code that reads
     * index i from several lists at once needs every list to have at least i + 1 entries.
     */
    public static class MallList {
        private String time;
        private List<String> img;
        private List<String> bid;
        private List<String> name;
        private List<String> author;
        /**
         * amount holds Integer objects, so a null entry throws NullPointerException when unboxed
         * to int.
         */
        private List<Integer> amount;
        private List<String> final_price;
        private List<String> ori_price;
        private String type;
        private String waybill_number;

        public String getTime() {
            return time;
        }

        public List<String> getImg() {
            return img;
        }

        public List<String> getBid() {
            return bid;
        }

        public List<String> getName() {
            return name;
        }

        public List<String> getAuthor() {
            return author;
        }

        public List<Integer> getAmount() {
            return amount;
        }

        public List<String> getFinal_price() {
            return final_price;
        }

        public List<String> getOri_price() {
            return ori_price;
        }

        public String getType() {
            return type;
        }

        public String getWaybill_number() {
            return waybill_number;
        }
    }

    public static class Order {
        private OrderDetail.MallList item;
        private String order_status;
        private MallAddress address;
        /**
         * Totals are strings here, so arithmetic on them needs parsing first, as with the
         * final_price and ori_price lists.
         */
        private String total_num;
        private String total_price;
        private List<MallList> packages;

        public OrderDetail.MallList getItem() {
            return item;
        }

        public String getOrder_status() {
            return order_status;
        }

        public MallAddress getAddress() {
            return address;
        }

        public String getTotal_num() {
            return total_num;
        }

        public String getTotal_price() {
            return total_price;
        }

        public List<MallList> getPackages() {
            return packages;
        }
    }
}
