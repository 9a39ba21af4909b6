package com.quarivio.client.shaishufang.model;

public class TotalBean {
    private String total;

    public String getTotal() {
        return total;
    }
}
