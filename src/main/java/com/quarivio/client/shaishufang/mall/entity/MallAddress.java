/*
 * Read-only postal address record whose province, city and county are CityBean pairs. Because it
 * implements Serializable, the whole record can be written as one object together with its nested
 * CityBean values. That works only because CityBean is Serializable too.
 */
package com.quarivio.client.shaishufang.mall.entity;

import java.io.Serializable;

public class MallAddress implements Serializable {
    private String username;
    private String mobile;
    private CityBean receiverCounty;
    private CityBean receiverCity;
    private CityBean receiverProvince;
    private String detail;
    private String receiverName;
    private String contactPhone;
    /**
     * Zip code and address id are kept as strings, so leading zeros survive.
     */
    private String zipCode;
    private String addressId;

    public String getUsername() {
        return username;
    }

    public String getMobile() {
        return mobile;
    }

    public CityBean getReceiverCounty() {
        return receiverCounty;
    }

    public CityBean getReceiverCity() {
        return receiverCity;
    }

    public CityBean getReceiverProvince() {
        return receiverProvince;
    }

    public String getDetail() {
        return detail;
    }

    public String getReceiverName() {
        return receiverName;
    }

    public String getContactPhone() {
        return contactPhone;
    }

    public String getZipCode() {
        return zipCode;
    }

    public String getAddressId() {
        return addressId;
    }
}
