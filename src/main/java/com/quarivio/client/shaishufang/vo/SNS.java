/*
 * Holds a fromid and binded pair as strings, set without checks.
 */
package com.quarivio.client.shaishufang.vo;

public class SNS {
    private String fromid;
    private String binded;

    public void setFromid(String fromid) {
        this.fromid = fromid;
    }

    public void setBinded(String binded) {
        this.binded = binded;
    }
}
