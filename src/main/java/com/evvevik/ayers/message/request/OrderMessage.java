/*
 * Builds the cancel request: the account comes from AppConfig at build time, the order number from
 * the constructor, and the reference only when it is not empty.
 */
package com.evvevik.ayers.message.request;

import com.evvevik.ayers.config2.AppConfig;
import com.evvevik.ayers.message.RequestMessage;

/** 1203 order_action:Cancel of one order. */
public final class OrderMessage extends RequestMessage {
	private final String orderNo;
	private final String reference;

	public OrderMessage(String orderNo, String reference) {
		super((short) 1203, AppConfig.getInstance().getCharset());
		this.orderNo = orderNo;
		this.reference = reference == null ? "" : reference;
		wrapInMessage();
	}

	@Override
	protected final void buildBody() {
		this.body += Elements.of("client_acc_code", AppConfig.getInstance().getLoginId())
				+ Elements.of("order_no", orderNo)
				+ (reference.length() > 0 ? Elements.of("reference", reference) : "");
	}
}
