/*
 * Builds a single-order enquiry. The account comes from AppConfig when buildBody runs and the
 * order number from the constructor; a null number gives an empty order_no element.
 */
package com.evvevik.ayers.message.request;

import com.evvevik.ayers.config2.AppConfig;
import com.evvevik.ayers.message.RequestMessage;

/** 1303 order_enq: one order with its trades. */
public final class RawRequest extends RequestMessage {
	private final String orderNo;

	public RawRequest(String orderNo) {
		super((short) 1303, AppConfig.getInstance().getCharset());
		this.orderNo = orderNo;
		wrapInMessage();
	}

	@Override
	protected final void buildBody() {
		this.body += Elements.of("client_acc_code", AppConfig.getInstance().getLoginId())
				+ Elements.of("order_no", orderNo);
	}
}
