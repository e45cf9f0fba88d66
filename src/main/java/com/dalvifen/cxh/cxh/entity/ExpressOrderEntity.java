/*
 * Holds one express-mail record: its id, two number strings, a status code, a creation time and a
 * QR code image path. Every field has a getter and no setter, so nothing in this class fills them
 * in.
 */
package com.dalvifen.cxh.cxh.entity;

/**
 * 描述：我的快递单
 */
public class ExpressOrderEntity {
    private int expressmailId;
    private String expressmailSN;//单号
    private String expressNo;//快递单号
    private int status;//状态1-5
    private String ctime;//创建时间
    private String qrcode;//二维码图片路径

    public int getExpressmailId() {
        return expressmailId;
    }

    public String getExpressmailSN() {
        return expressmailSN;
    }

    public String getExpressNo() {
        return expressNo;
    }

    public int getStatus() {
        return status;
    }

    public String getCtime() {
        return ctime;
    }

    public String getQrcode() {
        return qrcode;
    }
}
