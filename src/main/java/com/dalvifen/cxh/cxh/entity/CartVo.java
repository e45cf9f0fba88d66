/*
 * Groups a store's info with the cart goods that belong to that store; both are read through
 * getters only.
 */
package com.dalvifen.cxh.cxh.entity;

import java.util.ArrayList;

/**
 * 描述：购物车中一个店铺的商品
 */
public class CartVo {
    private StoreInfoEntity storeInfo;//店铺信息
    private ArrayList<GoodsEntity> shoppingCarInfoGroupByStoreId;//该店铺的购物车商品

    public StoreInfoEntity getStoreInfo() {
        return storeInfo;
    }

    public ArrayList<GoodsEntity> getShoppingCarInfoGroupByStoreId() {
        return shoppingCarInfoGroupByStoreId;
    }
}
