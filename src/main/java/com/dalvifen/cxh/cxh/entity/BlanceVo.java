/*
 * One page of balance records, with a flag that tells whether it is the last page.
 */
package com.dalvifen.cxh.cxh.entity;

import java.util.List;

/**
 * 描述：余额明细分页
 */
public class BlanceVo {
    private List<BlanceEntity> list;
    private boolean lastPage;//是否最后一页

    public List<BlanceEntity> getList() {
        return list;
    }

    public boolean isLastPage() {
        return lastPage;
    }
}
