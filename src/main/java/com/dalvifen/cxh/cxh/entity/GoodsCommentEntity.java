/*
 * Holds one product comment: the commenter's nickname, a star rating, the comment text and its
 * time. The time is kept as a plain string, and only getters are exposed.
 */
package com.dalvifen.cxh.cxh.entity;

/**
 * 描述：商品评论
 */
public class GoodsCommentEntity {
    private String nickName;
    private int goodsCommentFraction;//星级1-5
    private String goodsCommentContent;
    private String goodsCommentTime;

    public String getNickName() {
        return nickName;
    }

    public int getGoodsCommentFraction() {
        return goodsCommentFraction;
    }

    public String getGoodsCommentContent() {
        return goodsCommentContent;
    }

    public String getGoodsCommentTime() {
        return goodsCommentTime;
    }
}
