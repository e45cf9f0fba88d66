/*
 * Mutable bean describing one goods item: price, stock and sales counts, store data, cart and
 * collection ids, member pricing, location text and postage settings. It holds no logic. Every
 * getter returns its field unchanged and every setter overwrites it, so nothing checks ranges or
 * links one field to another. Instances are Serializable, and each field is a String, a primitive
 * or a Double, so the whole object can be written with Java serialization. OrderDetailsVo,
 * OrderEntity and ResultVo all carry GoodsEntity values to pass goods along with an order or a
 * reply.
 */
package com.dalvifen.cxh.cxh.entity;

import java.io.Serializable;

/**
 * No constructor is declared, so the implicit no-arg one is used. Every int field starts at 0,
 * every double at 0.0, and every String and Double at null until a setter runs.
 */
public class GoodsEntity implements Serializable {
    private int goodsbasicInfoId;

    private String goodInfoName;

    private String goodUcode;

    private double praiseRate;

    private double goodsPrice;

    private String goodPic;

    private String goodInfoCode;

    /**
     * storeId, stock and salesCount are plain ints with no lower bound, so nothing here stops a
     * negative stock or count.
     */
    private int storeId;
    private int stock;
    private int salesCount;
    private String goodSource;
    /**
     * Ids such as shoppingCarId and collectionId are ints, so an unset id reads 0 and cannot be
     * told apart from a stored 0.
     */
    private int shoppingCarId;
    private String goodUnit;
    private int goodsCount;
    private int checkOrCance;
    /**
     * Kept as its own field, and nothing here recomputes it from goodsPrice and goodsCount. With
     * price 2.5 and count 4, it reads 10.0 only if the caller stores that value, so whoever
     * changes either input must set this too.
     */
    private double goodsSumPrice;
    private int goodsbasicinfoFlag;
    private int collectionId;
    private int openDetail;
    private String storeName;//店铺名称
    /**
     * Boxed, unlike goodsPrice, so it can be null when no member price is set; unboxing a null
     * into a double throws NullPointerException.
     */
    private Double goodsMemberPrice;//商品的会员价
    /**
     * No code here compares goodsCount with this minimum.
     */
    private int memberPriceMiniCount;//会员价格最少购买量
    private int goodsSaleFlag;//批发的
    private int retailOrWholesaleFlag;//批发时0为零售1为批发
    private int tag ;//0为新品1为特价2为热卖
    private String provinceText;
    private String cityText;
    private String countyText;
    /**
     * Boxed and null until set; no code here ties it to whetherExemptionFromPostage.
     */
    private Double specifiedAmountExemptionFromPostage;
    private int whetherExemptionFromPostage;//是否免邮 0为包邮 1不为包邮

    public Double getSpecifiedAmountExemptionFromPostage() {
        return specifiedAmountExemptionFromPostage;
    }

    public void setSpecifiedAmountExemptionFromPostage(Double specifiedAmountExemptionFromPostage) {
        this.specifiedAmountExemptionFromPostage = specifiedAmountExemptionFromPostage;
    }

    /**
     * Returns whatever int was stored; the setter below accepts values other than 0 or 1.
     */
    public int getWhetherExemptionFromPostage() {
        return whetherExemptionFromPostage;
    }

    public void setWhetherExemptionFromPostage(int whetherExemptionFromPostage) {
        this.whetherExemptionFromPostage = whetherExemptionFromPostage;
    }

    public String getCountyText() {
        return countyText;
    }

    public void setCountyText(String countyText) {
        this.countyText = countyText;
    }

    public String getProvinceText() {
        return provinceText;
    }

    public void setProvinceText(String provinceText) {
        this.provinceText = provinceText;
    }

    public String getCityText() {
        return cityText;
    }

    public void setCityText(String cityText) {
        this.cityText = cityText;
    }

    public int getTag() {
        return tag;
    }

    /**
     * Any int is stored; nothing restricts it to the listed tag codes.
     */
    public void setTag(int tag) {
        this.tag = tag;
    }

    public int getGoodsSaleFlag() {
        return goodsSaleFlag;
    }

    public void setGoodsSaleFlag(int goodsSaleFlag) {
        this.goodsSaleFlag = goodsSaleFlag;
    }

    public int getRetailOrWholesaleFlag() {
        return retailOrWholesaleFlag;
    }

    public void setRetailOrWholesaleFlag(int retailOrWholesaleFlag) {
        this.retailOrWholesaleFlag = retailOrWholesaleFlag;
    }

    /**
     * May return null, so callers reading it into a double must check first.
     */
    public Double getGoodsMemberPrice() {
        return goodsMemberPrice;
    }

    public void setGoodsMemberPrice(Double goodsMemberPrice) {
        this.goodsMemberPrice = goodsMemberPrice;
    }

    public int getMemberPriceMiniCount() {
        return memberPriceMiniCount;
    }

    public void setMemberPriceMiniCount(int memberPriceMiniCount) {
        this.memberPriceMiniCount = memberPriceMiniCount;
    }

    public String getStoreName() {
        return storeName;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }

    public int getOpenDetail() { return openDetail; }

    public void setOpenDetail(int openDetail) { this.openDetail = openDetail; }

    public int getCollectionId() { return collectionId; }

    public void setCollectionId(int collectionId) { this.collectionId = collectionId; }

    public int getGoodsbasicinfoFlag() {
        return goodsbasicinfoFlag;
    }

    public void setGoodsbasicinfoFlag(int goodsbasicinfoFlag) {
        this.goodsbasicinfoFlag = goodsbasicinfoFlag;
    }

    public double getGoodsSumPrice() {
        return goodsSumPrice;
    }

    public void setGoodsSumPrice(double goodsSumPrice) {
        this.goodsSumPrice = goodsSumPrice;
    }

    public int getCheckOrCance() {
        return checkOrCance;
    }

    /**
     * Stores any int as given; no method here reads or changes it otherwise.
     */
    public void setCheckOrCance(int checkOrCance) {
        this.checkOrCance = checkOrCance;
    }

    public int getShoppingCarId() {
        return shoppingCarId;
    }

    public void setShoppingCarId(int shoppingCarId) {
        this.shoppingCarId = shoppingCarId;
    }

    public int getGoodsCount() {
        return goodsCount;
    }

    public void setGoodsCount(int goodsCount) {
        this.goodsCount = goodsCount;
    }

    public String getGoodSource() {
        return goodSource;
    }

    public void setGoodSource(String goodSource) {
        this.goodSource = goodSource;
    }

    public String getGoodUnit() {
        return goodUnit;
    }

    public void setGoodUnit(String goodUnit) {
        this.goodUnit = goodUnit;
    }

    public int getStoreId() {
        return storeId;
    }

    public void setStoreId(int storeId) {
        this.storeId = storeId;
    }

    public int getStock() {
        return stock;
    }

    public void setStock(int stock) {
        this.stock = stock;
    }

    public int getSalesCount() {
        return salesCount;
    }

    public void setSalesCount(int salesCount) {
        this.salesCount = salesCount;
    }


    public int getGoodsbasicInfoId() {
        return goodsbasicInfoId;
    }

    public void setGoodsbasicInfoId(int goodsbasicInfoId) {
        this.goodsbasicInfoId = goodsbasicInfoId;
    }

    public String getGoodInfoName() {
        return goodInfoName;
    }

    public void setGoodInfoName(String goodInfoName) {
        this.goodInfoName = goodInfoName;
    }

    public String getGoodUcode() {
        return goodUcode;
    }

    public void setGoodUcode(String goodUcode) {
        this.goodUcode = goodUcode;
    }

    public double getPraiseRate() {
        return praiseRate;
    }

    public void setPraiseRate(double praiseRate) {
        this.praiseRate = praiseRate;
    }

    public double getGoodsPrice() {
        return goodsPrice;
    }

    public void setGoodsPrice(double goodsPrice) {
        this.goodsPrice = goodsPrice;
    }

    public String getGoodPic() {
        return goodPic;
    }

    public void setGoodPic(String goodPic) {
        this.goodPic = goodPic;
    }

    public String getGoodInfoCode() {
        return goodInfoCode;
    }

    public void setGoodInfoCode(String goodInfoCode) {
        this.goodInfoCode = goodInfoCode;
    }
}
