/*
 * Builds the amend request body. The constructor stores the order number, price, quantity and
 * reference, and buildBody then writes the account and those fields as escaped elements.
 */
package com.evvevik.ayers.message.request;

import com.evvevik.ayers.config2.AppConfig;
import com.evvevik.ayers.message.RequestMessage;

/** 1202 order_action:Update: the order's new price and new total quantity. */
public final class AmendMessage extends RequestMessage {
	private final String orderNo;
	private final float price;
	private final int qty;
	private final String reference;

	public AmendMessage(String orderNo, float price, int qty, String reference) {
		super((short) 1202, AppConfig.getInstance().getCharset());
		this.orderNo = orderNo;
		this.price = price;
		this.qty = qty;
		// A null reference becomes empty, and an empty reference is left out of the body.
		this.reference = reference == null ? "" : reference;
		wrapInMessage();
	}

	@Override
	protected final void buildBody() {
		// Elements.of turns the float into text with String.valueOf, so 12.5f is sent as 12.5 and
		// 100f as 100.0.
		this.body += Elements.of("client_acc_code", AppConfig.getInstance().getLoginId())
				+ Elements.of("order_no", orderNo)
				+ Elements.of("price", price)
				+ Elements.of("qty", qty)
				+ (reference.length() > 0 ? Elements.of("reference", reference) : "");
	}
}
