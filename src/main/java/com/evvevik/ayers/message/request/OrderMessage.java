package com.evvevik.ayers.message.request;

import com.evvevik.ayers.config.Config;
import com.evvevik.ayers.message.RequestMessage;

/**
 * 1203 order_action:Cancel: cancels the order with the given order number.
 */
public final class OrderMessage extends RequestMessage {
	private final String orderNo;
	private final String reference;

	public OrderMessage(String orderNo, String reference) {
		super((short) 1203, Config.language);
		this.orderNo = orderNo;
		this.reference = reference;
		wrapInMessage();
	}

	@Override
	protected void buildBody() {
		body += Elements.of("order_no", orderNo) + Elements.of("reference", reference);
	}
}
