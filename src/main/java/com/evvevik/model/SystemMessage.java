/*
 * Holds one record of order fields: identifiers, a side code, stop, limit and plain prices,
 * ordered and filled quantities, and submit and expire times. Each is written by its own setter,
 * with no checks or conversion.
 */
package com.evvevik.model;

/**
 * One row of the top-rank list (100019).
 */
public final class SystemMessage {

	private String orderId;
	private String clientRef;
	/**
	 * An int code taken as given; no set of allowed values is enforced here.
	 */
	private int orderSide;
	private float stopPrice;
	private float price;
	private float quantity;
	private float limitPrice;
	private float filledQuantity;
	/**
	 * Both times are longs, and no unit is fixed in this class.
	 */
	private long submitTime;
	private long expireTime;

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public void setClientRef(String clientRef) {
		this.clientRef = clientRef;
	}

	public void setOrderSide(int orderSide) {
		this.orderSide = orderSide;
	}

	public void setStopPrice(float stopPrice) {
		this.stopPrice = stopPrice;
	}

	public void setPrice(float price) {
		this.price = price;
	}

	public void setQuantity(float quantity) {
		this.quantity = quantity;
	}

	public void setLimitPrice(float limitPrice) {
		this.limitPrice = limitPrice;
	}

	public void setFilledQuantity(float filledQuantity) {
		this.filledQuantity = filledQuantity;
	}

	public void setSubmitTime(long submitTime) {
		this.submitTime = submitTime;
	}

	public void setExpireTime(long expireTime) {
		this.expireTime = expireTime;
	}
}
