/*
 * A shipping address record; it is Serializable so AddAddressActivity can receive it as the
 * "address" intent extra. Only defaultFlag has a setter, and the other fields are read through
 * getters.
 */
package com.dalvifen.cxh.cxh.entity;

import java.io.Serializable;

/**
 * 描述：收货地址
 */
public class AddressEntity implements Serializable {
    private int shipaddressId;//地址编号
    private String shippName;//收货人
    private String phoneNumber;//电话
    private String province;//省
    private String city;//市
    private String county;//区县
    private String detailAddress;//详细地址
    /**
     * AddAddressActivity checks the default box only when this is 1 and sends "2" for an unchecked
     * box.
     */
    private int defaultFlag;//1为默认地址

    public int getShipaddressId() {
        return shipaddressId;
    }

    public String getShippName() {
        return shippName;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getCounty() {
        return county;
    }

    public String getDetailAddress() {
        return detailAddress;
    }

    public int getDefaultFlag() {
        return defaultFlag;
    }

    public void setDefaultFlag(int defaultFlag) {
        this.defaultFlag = defaultFlag;
    }
}
