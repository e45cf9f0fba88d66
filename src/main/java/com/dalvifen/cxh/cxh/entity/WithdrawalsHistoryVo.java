/*
 * One page of WithdrawlsHistoryEntity entries, together with a flag telling whether it is the last
 * page.
 */
package com.dalvifen.cxh.cxh.entity;

import java.util.List;

/**
 * 描述：提现记录分页
 */
public class WithdrawalsHistoryVo {
    private List<WithdrawlsHistoryEntity> list;
    private boolean lastPage;

    public List<WithdrawlsHistoryEntity> getList() {
        return list;
    }

    public boolean isLastPage() {
        return lastPage;
    }
}
