/*
 * Mutable bean carrying one order's details: ids and serial number, price, freight and share
 * totals, timestamps, status, address, invoice, contact and shipping fields. It also holds the
 * ordered goods as a list of GoodsEntity. Getters and setters only pass values through, with no
 * validation or derived fields. Double fields start null and int fields 0 until set, so readers
 * must handle null before unboxing. Several fields match OrderEntity by name, though orderStatu is
 * an int here and a String there, and orderPrice is a Double here and a double there.
 */
package com.dalvifen.cxh.cxh.entity;

import java.util.ArrayList;

public class OrderDetailsVo
{
    private int orderInfoId;
    private String orderSN;
    private Double orderPrice;
    private Double orderSumFreight;
    private int storeId;
    /**
     * Times such as addTime, paymentTime, deliverTime and receiptTime are kept as Strings; nothing
     * here parses them or checks their format.
     */
    private String addTime;
    private int addMemberId;
    /**
     * Null until setOrderAndGoods is called; the field then holds the caller's list itself.
     */
    private ArrayList<GoodsEntity> orderAndGoods;
    private String paymentTime;
    /**
     * An int here, while OrderEntity keeps orderStatu as a String, so copying between the two
     * needs a conversion.
     */
    private int orderStatu;
    private String shipaddress;
    private int invoiceType;
    private String invoiceName;
    private String payMessage;
    private String tel;
    private String platform;
    private String deliverTime;
    private String receiptTime;
    private String storeTel;
    private String shippName;
    /**
     * orderComment, orderShareSumPrice and orderSumFreight are boxed and read null until set.
     */
    private Double orderComment;
    private Double orderShareSumPrice;
    /**
     * Stored as given; no code here checks it against the goods' own postage flags.
     */
    private int orderWhetherExemptionFromPostage;

    public String getReceiptTime() {
        return receiptTime;
    }

    public void setReceiptTime(String receiptTime) {
        this.receiptTime = receiptTime;
    }

    public Double getOrderSumFreight() {
        return orderSumFreight;
    }

    public void setOrderSumFreight(Double orderSumFreight) {
        this.orderSumFreight = orderSumFreight;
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

    public String getShippName() {
        return shippName;
    }

    public void setShippName(String shippName) {
        this.shippName = shippName;
    }

    public String getStoreTel() {
        return storeTel;
    }

    public void setStoreTel(String storeTel) {
        this.storeTel = storeTel;
    }

    public String getTel() {
        return tel;
    }


    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getPayMessage() {
        return payMessage;
    }

    public void setPayMessage(String payMessage) {
        this.payMessage = payMessage;
    }

    public String getInvoiceName() {
        return invoiceName;
    }

    public void setInvoiceName(String invoiceName) {
        this.invoiceName = invoiceName;
    }

    public int getInvoiceType() {
        return invoiceType;
    }

    public void setInvoiceType(int invoiceType) {
        this.invoiceType = invoiceType;
    }

    public String getAddTime() {
        return addTime;
    }

    public void setAddTime(String addTime) {
        this.addTime = addTime;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public int getOrderStatu() {
        return orderStatu;
    }

    public void setOrderStatu(int orderStatu) {
        this.orderStatu = orderStatu;
    }

    public int getOrderInfoId() {
        return orderInfoId;
    }

    public void setOrderInfoId(int orderInfoId) {
        this.orderInfoId = orderInfoId;
    }

    public int getAddMemberId() {
        return addMemberId;
    }

    public void setAddMemberId(int addMemberId) {
        this.addMemberId = addMemberId;
    }

    public String getPaymentTime() {
        return paymentTime;
    }

    public void setPaymentTime(String paymentTime) {
        this.paymentTime = paymentTime;
    }

    /**
     * Returns the stored list, not a copy, so adding or removing goods through the result changes
     * this object.
     */
    public ArrayList<GoodsEntity> getOrderAndGoods() {
        return orderAndGoods;
    }

    /**
     * Stores the given reference without copying and accepts null; later changes to the caller's
     * list show up here.
     */
    public void setOrderAndGoods(ArrayList<GoodsEntity> orderAndGoods) {
        this.orderAndGoods = orderAndGoods;
    }

    public String getShipaddress() {
        return shipaddress;
    }

    public void setShipaddress(String shipaddress) {
        this.shipaddress = shipaddress;
    }

    /**
     * Returns a Double that is null when unset; unboxing it into a double throws
     * NullPointerException.
     */
    public Double getOrderPrice() {
        return orderPrice;
    }

    public void setOrderPrice(Double orderPrice) {
        this.orderPrice = orderPrice;
    }

    public String getOrderSN() {
        return orderSN;
    }

    public void setOrderSN(String orderSN) {
        this.orderSN = orderSN;
    }

    public int getStoreId() {
        return storeId;
    }

    public void setStoreId(int storeId) {
        this.storeId = storeId;
    }

    public String getDeliverTime() {
        return deliverTime;
    }

    public void setDeliverTime(String deliverTime) {
        this.deliverTime = deliverTime;
    }
}
