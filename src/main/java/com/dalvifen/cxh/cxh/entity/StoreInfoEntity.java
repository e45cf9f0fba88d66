/*
 * Store details that include the free-postage terms: a mode code, a string of excluded regions and
 * a spend threshold.
 */
package com.dalvifen.cxh.cxh.entity;

/**
 * 描述：店铺信息（购物车、店铺商品列表中携带）
 */
public class StoreInfoEntity {
    private int storeId;
    private String storeName;
    private String storeAddress;//店铺地址
    private int whetherExemptionFromPostage;//1包邮 2满额包邮
    private String specifiedProvinceExemptionFromPostage;//不包邮地区
    /**
     * This is a boxed Double rather than a double, so it can be null. Unboxing it into a primitive
     * without a null check would throw.
     */
    private Double specifiedAmountExemptionFromPostage;//满多少元包邮

    public int getStoreId() {
        return storeId;
    }

    public String getStoreName() {
        return storeName;
    }

    public String getStoreAddress() {
        return storeAddress;
    }

    public int getWhetherExemptionFromPostage() {
        return whetherExemptionFromPostage;
    }

    public String getSpecifiedProvinceExemptionFromPostage() {
        return specifiedProvinceExemptionFromPostage;
    }

    public Double getSpecifiedAmountExemptionFromPostage() {
        return specifiedAmountExemptionFromPostage;
    }
}
