/*
 * Bundles the data for one product's detail view: the product itself, its carousel images, a
 * favourite flag, a page of the newest comments and a list of recommended products.
 */
package com.dalvifen.cxh.cxh.entity;

import java.util.List;

/**
 * 描述：商品详情
 */
public class GoodsDetailsVo {
    private GoodsEntity goodsDetials;//商品信息
    private List<GoodsImgEntity> goodsAllPic;//轮播图片
    private boolean collectionStatu;//是否已收藏
    private GoodsCommentVo goodsCommentNew;//最新评论
    private List<GoodsEntity> goodsdetailsForRecommend;//推荐商品

    public GoodsEntity getGoodsDetials() {
        return goodsDetials;
    }

    public List<GoodsImgEntity> getGoodsAllPic() {
        return goodsAllPic;
    }

    public boolean isCollectionStatu() {
        return collectionStatu;
    }

    /**
     * This is the only setter in the class, so the favourite flag is the one field a caller can
     * change after the object has been filled.
     */
    public void setCollectionStatu(boolean collectionStatu) {
        this.collectionStatu = collectionStatu;
    }

    public GoodsCommentVo getGoodsCommentNew() {
        return goodsCommentNew;
    }

    public List<GoodsEntity> getGoodsdetailsForRecommend() {
        return goodsdetailsForRecommend;
    }
}
