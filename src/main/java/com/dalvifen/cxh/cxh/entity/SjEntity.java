/*
 * Mutable bean of String and int fields, with pass-through accessors, for one expressmail storage
 * record. It holds the record's id, name, QR code text, company serial number, express name,
 * creation time, two status values and an added amount. Nothing here validates or derives any
 * field.
 */
package com.dalvifen.cxh.cxh.entity;

public class SjEntity {
    /**
     * Kept as a String; nothing here parses the time or checks its format.
     */
    private String ctime;
    private String expressmailStorageForExpressName;
    /**
     * Both status fields are ints with no allowed values defined here, and they read 0 when unset.
     */
    private int addMoneyStatu;
    private int expressmailStatu;
    /**
     * An int, so it holds whole amounts only, unlike the double and Double money fields in the
     * other beans.
     */
    private int addMoney;
    /**
     * An int id that reads 0 when unset.
     */
    private int expressmailStorageId;
    private String expressmailStorageName;
    private String expressmailStorageQrcode;
    private String expressmailStorageToCompanySN;

    public String getCtime() {
        return ctime;
    }

    public void setCtime(String ctime) {
        this.ctime = ctime;
    }

    public String getExpressmailStorageForExpressName() {
        return expressmailStorageForExpressName;
    }

    public void setExpressmailStorageForExpressName(String expressmailStorageForExpressName) {
        this.expressmailStorageForExpressName = expressmailStorageForExpressName;
    }

    public int getAddMoneyStatu() {
        return addMoneyStatu;
    }

    public void setAddMoneyStatu(int addMoneyStatu) {
        this.addMoneyStatu = addMoneyStatu;
    }

    public String getExpressmailStorageToCompanySN() {
        return expressmailStorageToCompanySN;
    }

    public void setExpressmailStorageToCompanySN(String expressmailStorageToCompanySN) {
        this.expressmailStorageToCompanySN = expressmailStorageToCompanySN;
    }

    public String getExpressmailStorageQrcode() {
        return expressmailStorageQrcode;
    }

    public void setExpressmailStorageQrcode(String expressmailStorageQrcode) {
        this.expressmailStorageQrcode = expressmailStorageQrcode;
    }

    public String getExpressmailStorageName() {
        return expressmailStorageName;
    }

    public void setExpressmailStorageName(String expressmailStorageName) {
        this.expressmailStorageName = expressmailStorageName;
    }

    public int getExpressmailStorageId() {
        return expressmailStorageId;
    }

    public void setExpressmailStorageId(int expressmailStorageId) {
        this.expressmailStorageId = expressmailStorageId;
    }

    public int getAddMoney() {
        return addMoney;
    }

    public void setAddMoney(int addMoney) {
        this.addMoney = addMoney;
    }

    public int getExpressmailStatu() {
        return expressmailStatu;
    }

    public void setExpressmailStatu(int expressmailStatu) {
        this.expressmailStatu = expressmailStatu;
    }
}
