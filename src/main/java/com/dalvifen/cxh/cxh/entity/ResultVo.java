/*
 * Mutable bean grouping many optional reply fields: counts, a login flag, red packet money, status
 * and info text, a member object, a balance, a charge object and an under-stock goods item. A
 * caller fills only the fields it needs. Unset objects, Strings and Doubles read as null, ints as
 * 0, and firstLogin as false.
 */
package com.dalvifen.cxh.cxh.entity;

// 返回给页面的数据
public class ResultVo {
	private int count;
	private boolean firstLogin;
	private Double receiveRedPacketMoney;//红包金额
	private int redPackSurplusCount;//红包剩余的个数
	/**
	 * success is a String rather than a boolean; no allowed values are fixed here.
	 */
	private String success;
	private MemberEntity memberinfo; // 会员信息
	private String info;// 提示信息
	private String randCode; // 验证码
	private String orderInfoAttributeSN;
	/**
	 * Boxed like receiveRedPacketMoney, so it reads null when not filled.
	 */
	private Double memberBalance;
	private int force;//0为可以操作1为不可以操作
	private String details;//验证详情
	private WxPayDateEntity charge;
	/**
	 * Keeps a reference to the given GoodsEntity, not a copy.
	 */
	private GoodsEntity underStockGoodsInfo;
	private int goodsCount;

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	/**
	 * Uses the is prefix for the boolean, so JavaBean tools see the property as firstLogin.
	 */
	public boolean isFirstLogin() {
		return firstLogin;
	}

	public void setFirstLogin(boolean firstLogin) {
		this.firstLogin = firstLogin;
	}

	public Double getReceiveRedPacketMoney() {
		return receiveRedPacketMoney;
	}

	public void setReceiveRedPacketMoney(Double receiveRedPacketMoney) {
		this.receiveRedPacketMoney = receiveRedPacketMoney;
	}

	public int getRedPackSurplusCount() {
		return redPackSurplusCount;
	}

	public void setRedPackSurplusCount(int redPackSurplusCount) {
		this.redPackSurplusCount = redPackSurplusCount;
	}

	public String getOrderInfoAttributeSN() {
		return orderInfoAttributeSN;
	}

	public void setOrderInfoAttributeSN(String orderInfoAttributeSN) {
		this.orderInfoAttributeSN = orderInfoAttributeSN;
	}

	public Double getMemberBalance() {
		return memberBalance;
	}

	public void setMemberBalance(Double memberBalance) {
		this.memberBalance = memberBalance;
	}

	/**
	 * Returns the stored int; the setter accepts values other than 0 or 1.
	 */
	public int getForce() {
		return force;
	}

	public void setForce(int force) {
		this.force = force;
	}

	public String getDetails() {
		return details;
	}

	public void setDetails(String details) {
		this.details = details;
	}

	public WxPayDateEntity getCharge() {
		return charge;
	}

	public void setCharge(WxPayDateEntity charge) {
		this.charge = charge;
	}

	public GoodsEntity getUnderStockGoodsInfo() {
		return underStockGoodsInfo;
	}

	public void setUnderStockGoodsInfo(GoodsEntity underStockGoodsInfo) {
		this.underStockGoodsInfo = underStockGoodsInfo;
	}

	public int getGoodsCount() {
		return goodsCount;
	}

	public void setGoodsCount(int goodsCount) {
		this.goodsCount = goodsCount;
	}

	public MemberEntity getMemberinfo() {
		return memberinfo;
	}

	public void setMemberinfo(MemberEntity memberinfo) {
		this.memberinfo = memberinfo;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public String getRandCode() {
		return randCode;
	}

	public void setRandCode(String randCode) {
		this.randCode = randCode;
	}

	public String getSuccess() {
		return success;
	}

	public void setSuccess(String success) {
		this.success = success;
	}
}
