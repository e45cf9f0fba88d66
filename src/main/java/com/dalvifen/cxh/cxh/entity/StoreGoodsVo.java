/*
 * One page of TestStoreGoodEntity items with a last-page flag, plus a success value stored as a
 * string.
 */
package com.dalvifen.cxh.cxh.entity;

import java.util.List;

/**
 * 描述：体验店商品分页
 */
public class StoreGoodsVo {
    private List<TestStoreGoodEntity> list;
    private String success;
    private boolean lastPage;

    public List<TestStoreGoodEntity> getList() {
        return list;
    }

    public String getSuccess() {
        return success;
    }

    public boolean isLastPage() {
        return lastPage;
    }
}
