/*
 * Withdrawal settings exposed only through getters: the minimum withdrawal amount, a separate fee
 * value for each of three withdrawal channels, and the arrival cycle and number of days.
 */
package com.dalvifen.cxh.cxh.entity;

/**
 * 描述：系统设置（提现）
 */
public class CxhSetInfoEntity {
    private double memberWithdrawaStartMoney;//最低提现金额
    private int cashRateByWx;//微信提现手续费
    private int cashRateByAli;//支付宝提现手续费
    private int cashRateByBankCard;//银行卡提现手续费
    private int withdrawCycle;//1为24小时内到账
    private int withdrawNumberDays;//到账天数

    public double getMemberWithdrawaStartMoney() {
        return memberWithdrawaStartMoney;
    }

    public int getCashRateByWx() {
        return cashRateByWx;
    }

    public int getCashRateByAli() {
        return cashRateByAli;
    }

    public int getCashRateByBankCard() {
        return cashRateByBankCard;
    }

    public int getWithdrawCycle() {
        return withdrawCycle;
    }

    public int getWithdrawNumberDays() {
        return withdrawNumberDays;
    }
}
