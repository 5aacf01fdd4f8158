/*
 * Read-only view of one order, shared by the two list readers so that list code can show either
 * kind. Every value is a String, prices and quantities included, so any arithmetic on them needs a
 * parse first.
 */
package com.evvevik.ayers.response;

/**
 * An order as the order lists show it: OrderListResponse.Order (1304) and OrderXmlHandler.Order
 * (1302) read the same order elements and both implement this.
 */
public interface Order {
	String getUpdatedTime();

	String getCreateTime();

	String getPrice();

	String getQty();

	String getOutstandingQty();

	String getExecQty();

	String getOrderStatus();

	String getOrderNo();

	String getBsFlag();

	String getExchangeCode();

	String getProductCode();

	String getOrderType();

	String getHoldReleaseCondition();
}
