/*
 * Pairs an order status code with a count of orders; both ints default to 0 and accept any value.
 */
package com.dalvifen.cxh.cxh.entity;

public class OrderStateVo {

	private int countOrder;

	private int orderStatu;

	public int getCountOrder() {
		return countOrder;
	}

	public void setCountOrder(int countOrder) {
		this.countOrder = countOrder;
	}

	public int getOrderStatu() {
		return orderStatu;
	}

	public void setOrderStatu(int orderStatu) {
		this.orderStatu = orderStatu;
	}

}
