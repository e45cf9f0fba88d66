/*
 * One store's id and name, with the province, city, county and street address held as four
 * separate strings. This class does no joining or formatting of them.
 */
package com.dalvifen.cxh.cxh.entity;

/**
 * 描述：店铺
 */
public class StoreEntity {
    private int storeId;
    private String storeName;
    private String provinceText;
    private String cityText;
    private String countyText;
    private String address;

    public int getStoreId() {
        return storeId;
    }

    public String getStoreName() {
        return storeName;
    }

    public String getProvinceText() {
        return provinceText;
    }

    public String getCityText() {
        return cityText;
    }

    public String getCountyText() {
        return countyText;
    }

    public String getAddress() {
        return address;
    }
}
