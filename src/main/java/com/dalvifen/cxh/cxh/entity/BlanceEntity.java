/*
 * One balance record with its type, amount and time, exposed only through getters; the amount is a
 * boxed Double and can be null.
 */
package com.dalvifen.cxh.cxh.entity;

/**
 * 描述：余额明细记录
 */
public class BlanceEntity {
    private int memberBalanceRecordType;//记录类型
    private Double memberBalanceRecordMoney;//金额
    private String memberBalanceRecordTime;//时间

    public int getMemberBalanceRecordType() {
        return memberBalanceRecordType;
    }

    public Double getMemberBalanceRecordMoney() {
        return memberBalanceRecordMoney;
    }

    public String getMemberBalanceRecordTime() {
        return memberBalanceRecordTime;
    }
}
