/*
 * Wraps one page of product comments: the entries on this page, the overall comment count and a
 * flag telling whether this page is the last one.
 */
package com.dalvifen.cxh.cxh.entity;

import java.util.List;

/**
 * 描述：商品评论分页
 */
public class GoodsCommentVo {
    private int totalRow;//评论总数
    private List<GoodsCommentEntity> list;
    private boolean lastPage;

    public int getTotalRow() {
        return totalRow;
    }

    public List<GoodsCommentEntity> getList() {
        return list;
    }

    public boolean isLastPage() {
        return lastPage;
    }
}
