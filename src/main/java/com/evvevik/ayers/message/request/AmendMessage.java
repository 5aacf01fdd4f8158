package com.evvevik.ayers.message.request;

import com.evvevik.ayers.config.Config;
import com.evvevik.ayers.message.RequestMessage;

/**
 * 1202 order_action:Update: new price and new total quantity of an order.
 */
public final class AmendMessage extends RequestMessage {
	private final String orderNo;
	private final float price;
	private final int quantity;
	private final String reference;

	public AmendMessage(String orderNo, float price, int quantity, String reference) {
		super((short) 1202, Config.language);
		this.orderNo = orderNo;
		this.price = price;
		this.quantity = quantity;
		this.reference = reference;
		wrapInMessage();
	}

	@Override
	protected void buildBody() {
		body += Elements.of("order_no", orderNo) + Elements.of("price", price) + Elements.of("qty", quantity)
				+ Elements.of("reference", reference);
	}
}
