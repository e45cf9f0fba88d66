/*
 * Holds one page of goods with a last-page flag. It also carries whether the store is already
 * saved as a favourite, and a list of store info records.
 */
package com.dalvifen.cxh.cxh.entity;

import java.util.List;

/**
 * 描述：商品分页
 */
public class GoodsVo {
    private List<GoodsEntity> list;
    private boolean lastPage;
    private boolean storeCollectionStatu;//店铺是否已收藏
    private List<StoreInfoEntity> storeInfo;//店铺信息

    public List<GoodsEntity> getList() {
        return list;
    }

    public boolean isLastPage() {
        return lastPage;
    }

    public boolean isStoreCollectionStatu() {
        return storeCollectionStatu;
    }

    public List<StoreInfoEntity> getStoreInfo() {
        return storeInfo;
    }
}
