/*
 * Records one withdrawal entry as a mutable bean holding the amounts, the member, the times, the
 * type and the status. Each of the twelve fields is read and written through a plain getter and
 * setter. Nothing is computed or checked, and no call depends on another. Unlike the item bean
 * above it, the class is not Serializable.
 */
package com.dalvifen.cxh.cxh.entity;

public class WithdrawlsHistoryEntity {
    /**
     * The three amounts are separate boxed Doubles and the class derives none of them from the
     * others, so whoever fills the record must keep them consistent; any amount left unset reads
     * as null and throws NullPointerException if it is unboxed.
     */
    private Double withdrawaInitialMoney;
    private String withdrawaNickName;
    private String withdrawaTime;
    private int withdrawaMemberId;
    private Double withdrawaMoney;
    private int memberWithdrawaRecordId;
    private Double withdrawaServiceChargeMoney;
    /**
     * withdrawaType and withdrawaRecordStatu are unchecked ints, so an unset one reads as 0, which
     * looks the same as a stored 0.
     */
    private int withdrawaType;
    /**
     * The fields with the withdrawals prefix are Strings set independently of the status field,
     * and nothing fills or clears them when the status changes.
     */
    private String withdrawalsFailMs;
    private String withdrawalsSusscesTime;
    private String withdrawalsSusscesSn;
    private int withdrawaRecordStatu;

    public Double getWithdrawaInitialMoney() {
        return withdrawaInitialMoney;
    }

    public void setWithdrawaInitialMoney(Double withdrawaInitialMoney) {
        this.withdrawaInitialMoney = withdrawaInitialMoney;
    }

    public String getWithdrawaNickName() {
        return withdrawaNickName;
    }

    public void setWithdrawaNickName(String withdrawaNickName) {
        this.withdrawaNickName = withdrawaNickName;
    }

    public String getWithdrawaTime() {
        return withdrawaTime;
    }

    public void setWithdrawaTime(String withdrawaTime) {
        this.withdrawaTime = withdrawaTime;
    }

    public int getWithdrawaMemberId() {
        return withdrawaMemberId;
    }

    public void setWithdrawaMemberId(int withdrawaMemberId) {
        this.withdrawaMemberId = withdrawaMemberId;
    }

    public Double getWithdrawaMoney() {
        return withdrawaMoney;
    }

    public void setWithdrawaMoney(Double withdrawaMoney) {
        this.withdrawaMoney = withdrawaMoney;
    }

    public int getMemberWithdrawaRecordId() {
        return memberWithdrawaRecordId;
    }

    public void setMemberWithdrawaRecordId(int memberWithdrawaRecordId) {
        this.memberWithdrawaRecordId = memberWithdrawaRecordId;
    }

    public Double getWithdrawaServiceChargeMoney() {
        return withdrawaServiceChargeMoney;
    }

    public void setWithdrawaServiceChargeMoney(Double withdrawaServiceChargeMoney) {
        this.withdrawaServiceChargeMoney = withdrawaServiceChargeMoney;
    }

    public int getWithdrawaType() {
        return withdrawaType;
    }

    public void setWithdrawaType(int withdrawaType) {
        this.withdrawaType = withdrawaType;
    }

    public String getWithdrawalsFailMs() {
        return withdrawalsFailMs;
    }

    public void setWithdrawalsFailMs(String withdrawalsFailMs) {
        this.withdrawalsFailMs = withdrawalsFailMs;
    }

    public String getWithdrawalsSusscesTime() {
        return withdrawalsSusscesTime;
    }

    public void setWithdrawalsSusscesTime(String withdrawalsSusscesTime) {
        this.withdrawalsSusscesTime = withdrawalsSusscesTime;
    }

    public String getWithdrawalsSusscesSn() {
        return withdrawalsSusscesSn;
    }

    public void setWithdrawalsSusscesSn(String withdrawalsSusscesSn) {
        this.withdrawalsSusscesSn = withdrawalsSusscesSn;
    }

    /**
     * The accessor names follow the field spellings exactly, so renaming an accessor changes the
     * bean property name that name-based mappers match.
     */
    public int getWithdrawaRecordStatu() {
        return withdrawaRecordStatu;
    }

    public void setWithdrawaRecordStatu(int withdrawaRecordStatu) {
        this.withdrawaRecordStatu = withdrawaRecordStatu;
    }
}
