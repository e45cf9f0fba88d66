/*
 * One page of orders, together with a flag telling whether it is the last page.
 */
package com.dalvifen.cxh.cxh.entity;

import java.util.List;

/**
 * 描述：订单分页
 */
public class OrderVo {
    private List<OrderEntity> list;
    private boolean lastPage;

    public List<OrderEntity> getList() {
        return list;
    }

    public boolean isLastPage() {
        return lastPage;
    }
}
