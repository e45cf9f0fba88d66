/*
 * A goods category with an id, a name and an icon path. The name and icon have setters, while the
 * id can only be read here.
 */
package com.dalvifen.cxh.cxh.entity;

/**
 * 描述：商品分类
 */
public class CategoryEntity {
    private int goodscategoryId;
    private String goodscategoryName;
    private String goodsCategoryIco;//分类图标

    public int getGoodscategoryId() {
        return goodscategoryId;
    }

    public String getGoodscategoryName() {
        return goodscategoryName;
    }

    public void setGoodscategoryName(String goodscategoryName) {
        this.goodscategoryName = goodscategoryName;
    }

    public String getGoodsCategoryIco() {
        return goodsCategoryIco;
    }

    public void setGoodsCategoryIco(String goodsCategoryIco) {
        this.goodsCategoryIco = goodsCategoryIco;
    }
}
