/*
 * One page of TestStoreEntity items with a last-page flag, plus a success value stored as a
 * string.
 */
package com.dalvifen.cxh.cxh.entity;

import java.util.List;

/**
 * 描述：体验店分页
 */
public class StoresVo {
    private List<TestStoreEntity> list;
    private String success;
    private boolean lastPage;

    public List<TestStoreEntity> getList() {
        return list;
    }

    public String getSuccess() {
        return success;
    }

    public boolean isLastPage() {
        return lastPage;
    }
}
