/*
 * Wraps a single goodsDetailsPic String, null until set, with a plain getter and setter.
 */
package com.dalvifen.cxh.cxh.entity;

public class GoodsImgEntity {
    private String goodsDetailsPic;

    public String getGoodsDetailsPic() {
        return goodsDetailsPic;
    }

    public void setGoodsDetailsPic(String goodsDetailsPic) {
        this.goodsDetailsPic = goodsDetailsPic;
    }
}
