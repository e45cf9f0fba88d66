/*
 * Holds one store record as a mutable bean in which each of the twenty private fields is read and
 * written only through its own getter and setter, with no validation, defaults or derived values.
 * No method calls another and no order of calls is needed, so a value passed to a setter comes
 * back unchanged from the getter. Unset int fields read as 0 and unset String fields read as null.
 */
package com.dalvifen.cxh.cxh.entity;

public class TestStoreEntity {

    /**
     * Because this is a primitive int, a record that was never given an id reads as 0, and callers
     * cannot tell that apart from a stored id of 0.
     */
    private int testStoreId;
    private String address;
    private String tel;
    private String testStoreName;
    private String countyText;
    private String cityText;
    private String picUrl;
    /**
     * The underscore carries into the accessor names getMap_coordinate and setMap_coordinate, so
     * under JavaBeans naming the property is map_coordinate; renaming the accessors changes the
     * property name that any name-based mapping matches.
     */
    private String map_coordinate;
    /**
     * Province, city and county each have an id field and a text field that are set separately,
     * and nothing here keeps an id and its text in agreement, so changing one does not update the
     * other.
     */
    private int provinceId;
    private int cityId;
    private int countyId;
    private String provinceText;
    /**
     * This is kept as plain text rather than a date type, so its format is whatever the setter
     * receives.
     */
    private String addTime;
    /**
     * This accepts any int with no range check, and the meaning of each value is decided outside
     * this class.
     */
    private int state;
    private String applyRemark;
    private String tel2;
    private String ownerName;
    private String storeNo;
    /**
     * Start and end are free-form Strings, and nothing parses them or checks that the start comes
     * before the end.
     */
    private String yyTimeStart;
    private String yyTimeEnd;

    public String getYyTimeEnd() {
        return yyTimeEnd;
    }

    public void setYyTimeEnd(String yyTimeEnd) {
        this.yyTimeEnd = yyTimeEnd;
    }

    public String getYyTimeStart() {
        return yyTimeStart;
    }

    public void setYyTimeStart(String yyTimeStart) {
        this.yyTimeStart = yyTimeStart;
    }

    public String getStoreNo() {
        return storeNo;
    }

    public void setStoreNo(String storeNo) {
        this.storeNo = storeNo;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public String getTel2() {
        return tel2;
    }

    public void setTel2(String tel2) {
        this.tel2 = tel2;
    }

    public String getApplyRemark() {
        return applyRemark;
    }

    public void setApplyRemark(String applyRemark) {
        this.applyRemark = applyRemark;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getAddTime() {
        return addTime;
    }

    public void setAddTime(String addTime) {
        this.addTime = addTime;
    }

    public String getMap_coordinate() {
        return map_coordinate;
    }

    public void setMap_coordinate(String map_coordinate) {
        this.map_coordinate = map_coordinate;
    }

    public int getProvinceId() {
        return provinceId;
    }

    public void setProvinceId(int provinceId) {
        this.provinceId = provinceId;
    }

    public int getCityId() {
        return cityId;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    public int getCountyId() {
        return countyId;
    }

    public void setCountyId(int countyId) {
        this.countyId = countyId;
    }

    public String getProvinceText() {
        return provinceText;
    }

    public void setProvinceText(String provinceText) {
        this.provinceText = provinceText;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public int getTestStoreId() {
        return testStoreId;
    }

    public void setTestStoreId(int testStoreId) {
        this.testStoreId = testStoreId;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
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

    public String getCountyText() {
        return countyText;
    }

    public void setCountyText(String countyText) {
        this.countyText = countyText;
    }

    public String getCityText() {
        return cityText;
    }

    public void setCityText(String cityText) {
        this.cityText = cityText;
    }
}
