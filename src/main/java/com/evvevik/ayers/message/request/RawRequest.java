package com.evvevik.ayers.message.request;

import com.evvevik.ayers.config.Config;
import com.evvevik.ayers.message.RequestMessage;

/**
 * 1303 order_enq: one order with its executions.
 */
public final class RawRequest extends RequestMessage {
	private final String orderNo;

	public RawRequest(String orderNo) {
		super((short) 1303, Config.language);
		this.orderNo = orderNo;
		wrapInMessage();
	}

	@Override
	protected void buildBody() {
		body += Elements.of("order_no", orderNo);
	}
}
