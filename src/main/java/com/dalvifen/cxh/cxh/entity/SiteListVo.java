/*
 * One page of stores with a last-page flag. The success value is stored as a string, not a
 * boolean.
 */
package com.dalvifen.cxh.cxh.entity;

import java.util.List;

/**
 * 描述：店铺分页
 */
public class SiteListVo {
    private List<StoreEntity> list;
    private String success;
    private boolean lastPage;

    public List<StoreEntity> getList() {
        return list;
    }

    public String getSuccess() {
        return success;
    }

    public boolean isLastPage() {
        return lastPage;
    }
}
