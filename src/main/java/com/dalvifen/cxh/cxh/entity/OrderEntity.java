/*
 * Mutable bean for one order: serial number, price, goods list, add and receipt times, store id,
 * return flag, status, and freight, share and postage fields. Accessors pass values straight
 * through with no checks or derived values. A new instance has null Strings, Doubles and list, and
 * 0 in its int and double fields.
 */
package com.dalvifen.cxh.cxh.entity;

import java.util.ArrayList;

public class OrderEntity {//订单信息
    private String orderSN;
    /**
     * A primitive double, so it reads 0.0 when unset, while the freight, comment and share fields
     * below are Double and read null.
     */
    private double orderPrice;
    /**
     * Null until set; the setter keeps the caller's list itself and the getter hands it back, so
     * both sides share one list.
     */
    private ArrayList<GoodsEntity>orderandgoods;
    private int orderInfoId;
    private String addTime;
    private int storeId;
    /**
     * An int with no range check; any value passes through.
     */
    private int returnGoodsFlag;
    /**
     * Held as a String, so any text is accepted; OrderDetailsVo stores the same name as an int.
     */
    private String orderStatu;
    private String receiptTime;
    private Double orderComment;
    private Double orderShareSumPrice;
    private Double orderSumFreight;
    private int orderWhetherExemptionFromPostage;

    public Double getOrderSumFreight() {
        return orderSumFreight;
    }

    public void setOrderSumFreight(Double orderSumFreight) {
        this.orderSumFreight = orderSumFreight;
    }

    public String getReceiptTime() {
        return receiptTime;
    }

    public void setReceiptTime(String receiptTime) {
        this.receiptTime = receiptTime;
    }

    public Double getOrderComment() {
        return orderComment;
    }

    public void setOrderComment(Double orderComment) {
        this.orderComment = orderComment;
    }

    public Double getOrderShareSumPrice() {
        return orderShareSumPrice;
    }

    public void setOrderShareSumPrice(Double orderShareSumPrice) {
        this.orderShareSumPrice = orderShareSumPrice;
    }

    public int getOrderWhetherExemptionFromPostage() {
        return orderWhetherExemptionFromPostage;
    }

    public void setOrderWhetherExemptionFromPostage(int orderWhetherExemptionFromPostage) {
        this.orderWhetherExemptionFromPostage = orderWhetherExemptionFromPostage;
    }

    public String getOrderStatu() {
        return orderStatu;
    }

    public void setOrderStatu(String orderStatu) {
        this.orderStatu = orderStatu;
    }

    public int getReturnGoodsFlag() {
        return returnGoodsFlag;
    }

    public void setReturnGoodsFlag(int returnGoodsFlag) {
        this.returnGoodsFlag = returnGoodsFlag;
    }

    public int getStoreId() {
        return storeId;
    }

    public void setStoreId(int storeId) {
        this.storeId = storeId;
    }

    public String getAddTime() {
        return addTime;
    }

    public void setAddTime(String addTime) {
        this.addTime = addTime;
    }

    public ArrayList<GoodsEntity> getOrderandgoods() {
        return orderandgoods;
    }

    public void setOrderandgoods(ArrayList<GoodsEntity> orderandgoods) {
        this.orderandgoods = orderandgoods;
    }

    public int getOrderInfoId() {
        return orderInfoId;
    }

    public void setOrderInfoId(int orderInfoId) {
        this.orderInfoId = orderInfoId;
    }

    public String getOrderSN() {
        return orderSN;
    }

    public void setOrderSN(String orderSN) {
        this.orderSN = orderSN;
    }

    public double getOrderPrice() {
        return orderPrice;
    }

    public void setOrderPrice(double orderPrice) {
        this.orderPrice = orderPrice;
    }
}
