/*
 * Payment data returned after placing an order. It holds the WeChat app-pay fields (app id,
 * partner id, prepay id, nonce, timestamp and signature) and an Alipay order string, all as
 * read-only strings.
 */
package com.dalvifen.cxh.cxh.entity;

/**
 * 描述：支付下单返回的数据（微信参数或支付宝orderString）
 */
public class WxPayDateEntity {
    private String appid;
    private String partnerid;
    private String prepayid;
    private String noncestr;
    private String timestamp;
    private String sign;
    private String orderString;//支付宝订单串，为null时走微信

    public String getAppid() {
        return appid;
    }

    public String getPartnerid() {
        return partnerid;
    }

    public String getPrepayid() {
        return prepayid;
    }

    public String getNoncestr() {
        return noncestr;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getSign() {
        return sign;
    }

    public String getOrderString() {
        return orderString;
    }
}
