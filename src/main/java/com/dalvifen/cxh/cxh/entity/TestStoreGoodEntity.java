/*
 * Carries one food item together with copies of a store's id, name, address and phone as a
 * serializable mutable bean. Each of its fourteen fields has a plain getter and setter with no
 * checks, no computed values and no required call order.
 */
package com.dalvifen.cxh.cxh.entity;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java derives one from the class shape, and adding, removing
 * or retyping a field changes it and stops earlier serialized instances from being read back.
 */
public class TestStoreGoodEntity implements Serializable{
    /**
     * The store details are copied onto each item object and nothing links the copies, so changing
     * this object's address or phone changes no other object.
     */
    private String address;
    private int testStoreId;
    private String tel;
    private String foodName;
    private String testStoreName;
    private int foodId;
    private String   foodRemark;
    private String   foodMixed;
    /**
     * This is a boxed Double, so it reads as null until it is set, and unboxing that null into a
     * double throws NullPointerException; no rounding is applied to the stored value.
     */
    private Double   foodPrice;
    /**
     * This is a plain int with no bound check: negative values are stored as given, and an unset
     * stock reads as 0.
     */
    private int stock;
    private String foodUnit;
    private String foodPic;
    private String foodCode;
    private String foodUcode;

    public String getFoodUcode() {
        return foodUcode;
    }

    public void setFoodUcode(String foodUcode) {
        this.foodUcode = foodUcode;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getTestStoreId() {
        return testStoreId;
    }

    public void setTestStoreId(int testStoreId) {
        this.testStoreId = testStoreId;
    }

    public int getFoodId() {
        return foodId;
    }

    public void setFoodId(int foodId) {
        this.foodId = foodId;
    }

    public String getFoodRemark() {
        return foodRemark;
    }

    public void setFoodRemark(String foodRemark) {
        this.foodRemark = foodRemark;
    }

    public String getFoodMixed() {
        return foodMixed;
    }

    public void setFoodMixed(String foodMixed) {
        this.foodMixed = foodMixed;
    }

    public Double getFoodPrice() {
        return foodPrice;
    }

    public void setFoodPrice(Double foodPrice) {
        this.foodPrice = foodPrice;
    }

    public String getFoodName() {
        return foodName;
    }

    public void setFoodName(String foodName) {
        this.foodName = foodName;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getTestStoreName() {
        return testStoreName;
    }

    public void setTestStoreName(String testStoreName) {
        this.testStoreName = testStoreName;
    }

    public int getStock() {
        return stock;
    }

    public void setStock(int stock) {
        this.stock = stock;
    }

    public String getFoodPic() {
        return foodPic;
    }

    public void setFoodPic(String foodPic) {
        this.foodPic = foodPic;
    }

    public String getFoodUnit() {
        return foodUnit;
    }

    public void setFoodUnit(String foodUnit) {
        this.foodUnit = foodUnit;
    }

    public String getFoodCode() {
        return foodCode;
    }

    public void setFoodCode(String foodCode) {
        this.foodCode = foodCode;
    }
}
