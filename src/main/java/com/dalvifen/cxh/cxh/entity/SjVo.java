/*
 * One page of SjEntity items, together with a flag telling whether the page is the last.
 */
package com.dalvifen.cxh.cxh.entity;

import java.util.List;

/**
 * 描述：签收记录分页
 */
public class SjVo {
    private List<SjEntity> list;
    private boolean lastPage;

    public List<SjEntity> getList() {
        return list;
    }

    public boolean isLastPage() {
        return lastPage;
    }
}
