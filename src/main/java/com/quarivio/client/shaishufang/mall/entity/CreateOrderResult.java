/*
 * Read-only result of order creation: order time and order number as strings, plus two payment
 * payloads, one a plain string and one a WxPayResultBean.
 */
package com.quarivio.client.shaishufang.mall.entity;

public class CreateOrderResult {
    private String orderTime;
    private String orderNumber;
    private String aliPayResult;
    private CreateOrderResult.WxPayResultBean wxPayResult;

    public String getOrderTime() {
        return orderTime;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public String getAliPayResult() {
        return aliPayResult;
    }

    public CreateOrderResult.WxPayResultBean getWxPayResult() {
        return wxPayResult;
    }

    /**
     * Every field, timestamp included, is a String, so values pass through with no numeric
     * parsing. All of them stay null unless filled from outside.
     */
    public static class WxPayResultBean {
        private String appId;
        private String mchId;
        private String prepayId;
        private String nonceStr;
        private String timestamp;
        private String sign;

        public String getAppId() {
            return appId;
        }

        public String getMchId() {
            return mchId;
        }

        public String getPrepayId() {
            return prepayId;
        }

        public String getNonceStr() {
            return nonceStr;
        }

        public String getTimestamp() {
            return timestamp;
        }

        public String getSign() {
            return sign;
        }
    }
}
