/*
 * One page of express orders, with a flag that marks the last page; both are read through getters
 * only.
 */
package com.dalvifen.cxh.cxh.entity;

import java.util.List;

/**
 * 描述：快递单分页
 */
public class ExpressOrdeVo {
    private List<ExpressOrderEntity> list;
    private boolean lastPage;

    public List<ExpressOrderEntity> getList() {
        return list;
    }

    public boolean isLastPage() {
        return lastPage;
    }
}
