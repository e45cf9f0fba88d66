/*
 * A courier company name and code; Serializable so SelectExpressActivity can receive a LinkedList
 * of them as an intent extra.
 */
package com.dalvifen.cxh.cxh.entity;

import java.io.Serializable;

/**
 * 描述：快递公司
 */
public class ExpressEntity implements Serializable {
    private String expressName;
    private String expressCode;//快递公司编码

    public String getExpressName() {
        return expressName;
    }

    public String getExpressCode() {
        return expressCode;
    }
}
